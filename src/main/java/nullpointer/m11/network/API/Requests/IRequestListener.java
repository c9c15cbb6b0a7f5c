/*
 * Single callback the request tasks use for both success and failure.
 */
package nullpointer.m11.network.API.Requests;

public interface IRequestListener {
    void onRequestCompletedSuccessful(RequestResult requestResult);
}
