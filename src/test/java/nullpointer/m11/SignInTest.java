/*
 * Signs in through the login screen and checks what a successful sign-in leaves: a saved session,
 * the user's login, a 32-character device hash that the server registered for that session, and
 * the main screen started while the login screen finishes. A wrong password keeps the form with an
 * error on the password field and saves no session.
 */
package nullpointer.m11;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import nullpointer.m11.network.config.NetworkConfig;

public class SignInTest extends AppTest {

    @Test
    public void signInSavesTheSessionRegistersTheDeviceAndOpensTheMainScreen() {
        LoginActivity activity = signIn("driver", "road2026");

        String session = NetworkConfig.loadSessionBase64();
        assertFalse(session.isEmpty());
        assertEquals("driver", NetworkConfig.getUserData().getLogin());
        String hash = NetworkConfig.getUniqueHash();
        assertEquals(32, hash.length());
        // Device registration ends after the sign-in task, so the server is polled until it
        // records a device for this session.
        await(() -> standIn.deviceOf(session) != null);
        assertEquals(hash, standIn.deviceOf(session));
        assertEquals(MainTabbedActivity.class.getName(), nextStarted().getComponent().getClassName());
        assertTrue(activity.isFinishing());

        // The device hash is made once: a second sign-in registers the same one
        signIn("driver", "road2026");
        // The hash is not made again, yet the new session must be registered with it too.
        assertEquals(hash, NetworkConfig.getUniqueHash());
        await(() -> standIn.deviceOf(NetworkConfig.loadSessionBase64()) != null);
        assertEquals(hash, standIn.deviceOf(NetworkConfig.loadSessionBase64()));
    }

    @Test
    public void aWrongPasswordStaysOnTheSignInScreen() {
        LoginActivity activity = signIn("driver", "wrong");

        assertEquals("Неверный пароль", activity.mPasswordView.getError().toString());
        assertTrue(activity.findViewById(R.id.login_form).isShown());
        assertFalse(activity.isFinishing());
        assertNull(nextStarted());
        assertTrue(NetworkConfig.loadSessionBase64().isEmpty());
    }
}
