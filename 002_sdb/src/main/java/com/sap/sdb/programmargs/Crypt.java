package com.sap.sdb.programmargs;

import java.io.File;
import java.net.URL;
import java.net.URLClassLoader;
import java.security.Provider;
import java.security.Security;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.PBEParameterSpec;

/**
 * Controls the JCE provider and performs password based encryption and
 * decryption operations.
 *
 */
public class Crypt
{
  private String DEFAULT_PROVIDER ="com.sun.crypto.provider.SunJCE";
  private Cipher encC = null;
  private Cipher decC = null;
  ClassLoader m_classLoader = null;

  /**
   * Crypt constructor to use when class resides in current classpath
   */
  public Crypt(String password, String provider)
    throws Exception
  {
    this(password,
       null,
       provider);
  }

  /**
   * Crypt constructor to use when security provider's class does not reside in current classpath
   */
  public Crypt(String password, File providerJar, String provider)
       throws Exception
  {
        if(provider == null || provider.length() < 1){
            provider = DEFAULT_PROVIDER;
        }
  	    if(password.length() > 1 && password.charAt(0) == '"'){
             password = password.substring(1,password.length() -1);
         }
         // Create the class loader to find user defined provider Jar file
         // if it has been provided.
         if(providerJar == null)
         {
             m_classLoader = Thread.currentThread().getContextClassLoader();
         }
         else
         {
          	URL[] tmpURLs = {providerJar.toURL()};
          	m_classLoader = new URLClassLoader(tmpURLs);
         }
      // Add the JCE provider.
      Security.addProvider( createSecurityProvider(provider));

      byte[] salt = {
          (byte)0x01, (byte)0x02, (byte)0x03, (byte)0x04,
          (byte)0x05, (byte)0x06, (byte)0x07, (byte)0x08
      };
      int count = 1000;
      PBEParameterSpec paramSpec = new PBEParameterSpec(salt, count);
      PBEKeySpec keySpec =
          new PBEKeySpec(password.toCharArray());
      SecretKeyFactory kf =
          SecretKeyFactory.getInstance("PBEWithMD5AndDES");
      SecretKey passwordKey = kf.generateSecret(keySpec);

      // Create PBE Cipher
      encC = Cipher.getInstance("PBEWithMD5AndDES");
      encC.init(Cipher.ENCRYPT_MODE, passwordKey, paramSpec);

      decC = Cipher.getInstance("PBEWithMD5AndDES");
      decC.init(Cipher.DECRYPT_MODE, passwordKey, paramSpec);
  }

  public String crypt(String data)
         throws Exception
  {
    byte[] input = data.getBytes();
    byte[] encrypted = encC.doFinal(input);
    return Convert.bytesToHexStr(encrypted);
  }

  public String decrypt(String data)
         throws Exception
  {
    byte[] decrypted = Convert.hexStrToBytes(data);
    String decrypt = new String(decC.doFinal(decrypted));
    return decrypt;
  }

  private Provider createSecurityProvider(String securityProvider)throws Exception
  {
        // Load the provider class through the chosen class loader
        Class provider = m_classLoader.loadClass(securityProvider);
        return (Provider) provider.newInstance();
  }
}
