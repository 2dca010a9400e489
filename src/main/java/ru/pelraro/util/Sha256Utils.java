/*
 * Hashes strings with SHA-256 and returns the digest as hex. Each thread holds its own
 * MessageDigest through a ThreadLocal, so concurrent calls never share digest state.
 */
package ru.pelraro.util;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public final class Sha256Utils
{
    private static final ThreadLocal<MessageDigest> digestHolder = new ThreadLocal<MessageDigest>()
    {
        private MessageDigest createSha256Digest()
        {
            try
            {
                return MessageDigest.getInstance("SHA-256");
            } catch (NoSuchAlgorithmException e)
            {
                // Every Java platform is required to provide SHA-256.
                throw new AssertionError();
            }
        }

        @Override
        protected MessageDigest initialValue()
        {
            return createSha256Digest();
        }
    };

    public static String hash(String... strings)
    {
        final MessageDigest digest = digestHolder.get();
        // Clears anything left over from an earlier call on this thread that threw partway
        // through.
        digest.reset();
        for (String string : strings)
        {
            // Inputs are hashed back to back, so hash("ab", "c") equals hash("a", "bc"). getBytes
            // uses the platform default charset.
            digest.update(string.getBytes());
        }
        return AppUtils.bytesToHex(digest.digest());
    }

}
