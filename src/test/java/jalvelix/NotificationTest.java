/*
 * Checks that a notification handler set between two sign-ins makes the second sign-in subscribe
 * the user id the cloud stored with the home, and nothing else.
 */
package jalvelix;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.jupiter.api.Test;

/** J26: each sign-in subscribes the cloud's user id through the application's notification handler, if any. */
class NotificationTest {
    @Test
    void subscribesTheUserAtEachSignIn() throws Exception {
        Harness h = new Harness();
        try {
            h.start();
            String user = "fay@example.test";
            h.signUp(user);
            String userId = h.cloud.putRecord(user, "location", "{\"label\":\"Home\"}").getString("userId");
            h.signIn(user, null);

            List<String> topics = new CopyOnWriteArrayList<>();
            // Set after the first sign-in, so that sign-in adds nothing to the list and the second
            // adds exactly one entry.
            h.sdk.setNotificationHandler(topics::add);
            h.signIn(user, null);
            assertEquals(List.of(userId), topics);
        } finally {
            h.stop();
        }
    }
}
