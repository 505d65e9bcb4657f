/*
 * Produces OAuth timestamp and nonce strings from one clock and a SecureRandom. The timestamp is
 * whole seconds since the epoch, and the nonce adds a random int to that value.
 */
package app.encoding;

import java.security.SecureRandom;
import java.util.Random;

public class TimestampNonceGenerator implements OAuthParamGenerator {

    private RandomClock source = new RandomClock();

    private Long currentTimeSeconds() {
        return source.currentTimeMillis() / 1000L;
    }

    @Override
    public String getTimestamp() {
        return String.valueOf(currentTimeSeconds());
    }

    @Override
    public String getNonce() {
        // The sum is computed as a long, so it cannot overflow. A negative random int lowers the
        // result: 1000 seconds plus -5 gives "995".
        return String.valueOf(currentTimeSeconds() + source.nextRandomInt());
    }

    static class RandomClock {
        private final Random random = new SecureRandom();

        Long currentTimeMillis() {
            return System.currentTimeMillis();
        }

        Integer nextRandomInt() {
            return random.nextInt();
        }
    }
}
