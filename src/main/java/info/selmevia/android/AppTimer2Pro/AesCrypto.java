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
import javax.crypto.SecretKey;
import javax.crypto.spec.SecretKeySpec;

public final class AesCrypto
{
  public static byte[] generateAesKey(String paramString)
    throws UnsupportedEncodingException, NoSuchAlgorithmException, NoSuchProviderException
  {
    String str1 = "UTF-8";
    byte[] arrayOfByte1 = paramString.getBytes(str1);
    String str2 = "AES";
    KeyGenerator localKeyGenerator = KeyGenerator.getInstance(str2);
    String str3 = "SHA1PRNG";
    String str4 = "Crypto";
    SecureRandom localSecureRandom = SecureRandom.getInstance(str3, str4);
    localSecureRandom.setSeed(arrayOfByte1);
    int i = 128;
    SecureRandom localSecureRandom2 = localSecureRandom;
    localKeyGenerator.init(i, localSecureRandom2);
    SecretKey localSecretKey = localKeyGenerator.generateKey();
    return localSecretKey.getEncoded();
  }
  
  public static byte[] encryptAes(byte[] paramArrayOfByte1, byte[] paramArrayOfByte2)
    throws InvalidKeyException, NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException
  {
    byte[] arrayOfByte = paramArrayOfByte1;
    String str1 = "AES";
    SecretKeySpec localSecretKeySpec = new SecretKeySpec(arrayOfByte, str1);
    String str2 = "AES";
    Cipher localCipher = Cipher.getInstance(str2);
    int i = Cipher.ENCRYPT_MODE;
    localCipher.init(i, localSecretKeySpec);
    return localCipher.doFinal(paramArrayOfByte2);
  }
  
  public static byte[] readFileBytes(String paramString)
  {
    File localFile = new File(paramString);
    byte[] arrayOfByte = new byte[(int)localFile.length()];
    try
    {
      FileInputStream localFileInputStream = new FileInputStream(localFile);
      BufferedInputStream localBufferedInputStream = new BufferedInputStream(localFileInputStream);
      int j = arrayOfByte.length;
      localBufferedInputStream.read(arrayOfByte, 0, j);
      localBufferedInputStream.close();
      return arrayOfByte;
    }
    catch (FileNotFoundException localFileNotFoundException)
    {
      localFileNotFoundException.printStackTrace();
      return null;
    }
    catch (IOException localIOException)
    {
      localIOException.printStackTrace();
    }
    return null;
  }
}
