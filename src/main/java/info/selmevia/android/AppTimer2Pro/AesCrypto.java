/*
 * Turns a password into a 128-bit AES key, encrypts bytes with such a key, and reads a whole file
 * into memory. generateAesKey produces the raw key bytes that encryptAes takes, and readFileBytes
 * can supply the clear text to encrypt.
 */
package info.selmevia.android.AppTimer2Pro;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.SecureRandom;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.KeyGenerator;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.SecretKeySpec;

public final class AesCrypto
{
  /**
   * Seeds the "SHA1PRNG" generator from the "Crypto" provider with the password's UTF-8 bytes
   * before the KeyGenerator draws from it, then returns the encoded 16-byte key.
   */
  public static byte[] generateAesKey(String password)
    throws UnsupportedEncodingException, NoSuchAlgorithmException, NoSuchProviderException
  {
    byte[] seed = password.getBytes("UTF-8");
    KeyGenerator keyGenerator = KeyGenerator.getInstance("AES");
    SecureRandom random = SecureRandom.getInstance("SHA1PRNG", "Crypto");
    random.setSeed(seed);
    keyGenerator.init(128, random);
    return keyGenerator.generateKey().getEncoded();
  }
  
  public static byte[] encryptAes(byte[] rawKey, byte[] clearText)
    throws InvalidKeyException, NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException
  {
    // rawKey must be a valid AES key length, such as the 16 bytes generateAesKey returns, or init
    // throws InvalidKeyException.
    SecretKeySpec keySpec = new SecretKeySpec(rawKey, "AES");
    Cipher cipher = Cipher.getInstance("AES");
    cipher.init(Cipher.ENCRYPT_MODE, keySpec);
    return cipher.doFinal(clearText);
  }
  
  public static byte[] readFileBytes(String path)
  {
    File file = new File(path);
    // The buffer is sized from File.length, which is 0 for a missing file.
    byte[] bytes = new byte[(int)file.length()];
    try
    {
      BufferedInputStream in = new BufferedInputStream(new FileInputStream(file));
      // Reads with a single call into the buffer sized to the file.
      in.read(bytes, 0, bytes.length);
      in.close();
      return bytes;
    }
    catch (FileNotFoundException e)
    {
      // On any failure the stack trace is printed and the method returns null, so callers must
      // check for null.
      e.printStackTrace();
      return null;
    }
    catch (IOException e)
    {
      e.printStackTrace();
    }
    return null;
  }
}
