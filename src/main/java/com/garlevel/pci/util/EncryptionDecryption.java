/*
 * Decrypts and encrypts form field text with a key taken from a local properties file, and
 * separately downloads and decrypts a secret in two stages. Each config read opens
 * config.properties in the pciconfig folder under the PCI_Config_Location path through
 * LoadPropertiesFile. The static block installs a process-wide HTTPS hostname verifier and caches
 * FieldEncryptionKey in sKey; encryptFormField reloads that key, while decryptFormField uses
 * whatever is cached. fetchKeyAndDecrypt downloads four files in a fixed order through
 * saveUrlTOFile, then decryptFetchedFile unwraps the secret: RSA with a keystore key, then AES-CBC
 * with a PBKDF2-derived key and an IV from one of the downloaded files.
 */
package com.garlevel.pci.util;

import com.garlevel.commonlogger.NGUtil;
import com.garlevel.omni.jts.kms.exception.KeyManagementServiceException;
import com.garlevel.omni.jts.ofweb.util.OFConfigurationLocator;
import com.garlevel.omni.jts.security.JTSSecurity;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.ConnectException;
import java.net.Proxy;
import java.net.URL;
import java.net.URLConnection;
import java.nio.file.Files;
import java.security.Key;
import java.security.KeyPair;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.UnrecoverableKeyException;
import java.security.cert.Certificate;
import java.util.Enumeration;
import java.util.Properties;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.SecretKeySpec;
import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSession;

import org.apache.commons.codec.binary.Base64;

public class EncryptionDecryption {
	/**
	 * Iteration count and key length in bits for the PBKDF2 derivation in AES256decrypt; 128 bits
	 * gives a 16-byte AES key.
	 */
	private static int pswdIterations = 65536 ;
	private static int keySize = 128;
	/**
	 * Shared field key, written by the static block and by every encryptFormField call and read by
	 * decryptFormField; an empty value makes both field methods return their input unchanged.
	 */
	private static String sKey = "";
	
	static{
		// A failure anywhere in this block is only logged, so sKey can stay empty and field values
		// then pass through as plain text until encryptFormField reloads the key.
		try{
			// Only the configured Password Pro server host is accepted
			HttpsURLConnection.setDefaultHostnameVerifier(
					new HostnameVerifier(){
						// Re-reads the properties file on every hostname check, so an edited
						// PasswordProServerIP takes effect without a restart; an IOException while
						// reading rejects the host.
						@Override
						public boolean verify(String hostname, SSLSession sslSession) {
							FileInputStream fileInput = null;
							String sIPAddress = "";
							String sGenLogs = "N";
							boolean bGenLogs = false;
							try{
								fileInput = EncryptionDecryption.LoadPropertiesFile();
						        Properties properties = new Properties();
						        properties.load(fileInput);
						        fileInput.close();
						        Enumeration enuKeys = properties.keys();
						        // Each pass reads the same fixed keys, so the outcome equals a
						        // single read; if the file has no entries the loop never runs and
						        // sIPAddress keeps its initial value.
						        while (enuKeys.hasMoreElements()) 
						        {
						          enuKeys.nextElement();
						          sIPAddress = properties.getProperty("PasswordProServerIP");
						          // GenLogs set to "Y" in any case turns on console logging; any
						          // other value, or no entry, leaves it off.
						          if(properties.getProperty("GenLogs")!=null){sGenLogs=properties.getProperty("GenLogs");}
						          if(sGenLogs.equalsIgnoreCase("Y")){bGenLogs = true;}
						       }
								if(bGenLogs) NGUtil.writeConsoleLog(null, "IFormViewer", "Password Pro Ip is : "+sIPAddress);
								if (!hostname.equals(sIPAddress))
							    {
							      return false;
							    }
								return true;
							}
							catch(IOException ex){
								NGUtil.writeErrorLog(null, "IFormViewer", "Exception in method verify:"+ex.getMessage(), ex);
								return false;
							}
						}}); 
			sKey = fetchKeyFromManageEngine();
		} catch (Exception ex) {
			NGUtil.writeErrorLog(null, "IFormViewer", "Exception in method verify:"+ex.getMessage(), ex);
		
		}
	}
	/**
	 * Reloads the key on every call, so a changed FieldEncryptionKey is used from the next
	 * encryption on and also becomes the key decryptFormField sees; any failure is logged and
	 * surfaces as KeyManagementServiceException.
	 */
	public String encryptFormField(String sPlainMessage, String sCabName)throws KeyManagementServiceException,UnsupportedEncodingException {
		String strRet = "";
		try{
			sKey = fetchKeyFromManageEngine();
			if (!sKey.equalsIgnoreCase("")) {
				strRet = encryptFieldWithKey(sPlainMessage, sKey, sCabName);
			} 
			else {
					strRet = sPlainMessage;
				}
		}
			catch(Exception ex){
				NGUtil.writeErrorLog(null, "IFormViewer", "Exception in method encryptFormField:"+ex.getMessage(), ex);
				throw new KeyManagementServiceException();
			}
		return strRet;
	}

	/**
	 * Uses the cached sKey without reloading it, so the result depends on the last successful
	 * static load or encryptFormField call.
	 */
	public String decryptFormField(String sEncryptedMessage, String sCabName) throws KeyManagementServiceException {
		String strRet = "";
		try{
			if (!sKey.equalsIgnoreCase("")) {
				strRet = decryptFieldWithKey(sEncryptedMessage, sKey, sCabName);
			} else {
				strRet = sEncryptedMessage;
			}
		}
		catch(Exception ex){
			NGUtil.writeErrorLog(null, "IFormViewer", "Exception in method encryptFormField:"+ex.getMessage(), ex);
		}
		return strRet;
	}

	public static String encryptFieldWithKey(String sMessage, String sKey, String sCabName)
			throws KeyManagementServiceException, UnsupportedEncodingException {
		String strRet = "";
		// String.getBytes() uses the platform default charset, so a non-ASCII key yields
		// charset-dependent bytes; decryptFieldWithKey converts the key the same way, keeping the
		// two sides matched on one platform.
		byte[] encryptKey = sKey.getBytes();
		try {
			strRet = JTSSecurity.encryptText(sMessage, "UTF-8", encryptKey);
		} catch (Exception e) {
			NGUtil.writeErrorLog(null, "IFormViewer", "Exception in method encryptFieldWithKey:"+e.getMessage(), e);
			throw new KeyManagementServiceException();
		}
		return strRet;
	}

	public String decryptFieldWithKey(String sMessage, String sKey,String sCabName)
			throws KeyManagementServiceException {
		String strRet = "";
		byte[] decryptKey = sKey.getBytes();
		try {
			strRet = JTSSecurity.decryptText(sMessage, "UTF-8", decryptKey);
		} catch (Exception e) {
			// On any decryption failure the input is handed back unchanged instead of raising an
			// error.
			strRet = sMessage;
			NGUtil.writeErrorLog(null, "IFormViewer", "Exception in method decryptFieldWithKey:"+e.getMessage(), e);
		}
		return strRet;
	}

	/**
	 * Reads FieldEncryptionKey from the local properties file; a missing entry, missing file or
	 * read error all yield an empty string, which the field methods treat as having no key.
	 */
	public static String fetchKeyFromManageEngine() {
		String sFetchedSecretKey = "";
		try (FileInputStream inputStream = LoadPropertiesFile()) {
			Properties properties = new Properties();
			properties.load(inputStream);
			sFetchedSecretKey = properties.getProperty("FieldEncryptionKey", "");
		} catch (Exception ex) {
			NGUtil.writeErrorLog(null, "IFormViewer", "Exception in method fetchKeyFromManageEngine:"+ex.getMessage(), ex);
		}
		return sFetchedSecretKey;
	}
	
	/**
	 * Returns an open stream that the caller must close, or null after logging when the file does
	 * not exist.
	 */
	public static FileInputStream LoadPropertiesFile()
	{
		FileInputStream inputStream = null;
		try
		{
			File fileName = new File(OFConfigurationLocator.getReference().getPath("PCI_Config_Location") + File.separator + "pciconfig" + File.separator + 
		              "config.properties");

		    inputStream = new FileInputStream(fileName);
		} 
		catch (FileNotFoundException ex) 
		{
			NGUtil.writeErrorLog(null, "IFormViewer", "Exception in method LoadPropertiesFile:"+ex.getMessage(), ex);
		}
		return inputStream;
	}
	
	/**
	 * The four path arguments are destination files for the downloads: the encrypted secret, the
	 * IV file, and the two password files. Each download runs only if the previous one succeeded,
	 * and the decrypted secret is returned, or an empty string on any failure.
	 */
	public static String fetchKeyAndDecrypt(String sRetrievedFile, String keyFileToDec, String sPwd1File, String sPwd2File)
	{
		String sURLString = "";
		boolean bRet = false;
		FileInputStream inputStream = null;
		String DecryptedKey = "";
		String sGenLogs = "N";
		boolean bGenLogs = false;
		try
		{
			inputStream = LoadPropertiesFile();
			// No properties file means no server settings, so nothing is fetched.
			if (inputStream == null) return DecryptedKey;
	        Properties properties = new Properties();
	        properties.load(inputStream);
	        inputStream.close();
			Enumeration enuKeys = properties.keys();
			String sAuthToken = null, sIpAdress = null, sAccountId = null, sResourceId = null;
			String sAccountId_Key = null, sResourceId_Key = null, sAccountId_Pwd1 = null, sResourceId_Pwd1 = null, sAccountId_Pwd2 = null, sResourceId_Pwd2 = null;
			while (enuKeys.hasMoreElements()) {
				enuKeys.nextElement();
				sAuthToken = properties.getProperty("AuthToken");
				sIpAdress = properties.getProperty("PasswordProServerIP");
				sAccountId = properties.getProperty("AccountId");
				sResourceId = properties.getProperty("ResourceId");
				sAccountId_Key = properties.getProperty("AccountId_Key");
				sResourceId_Key = properties.getProperty("ResourceId_Key");
				sAccountId_Pwd1 = properties.getProperty("AccountId_Pwd1");
				sResourceId_Pwd1 = properties.getProperty("ResourceId_Pwd1");
				sAccountId_Pwd2 = properties.getProperty("AccountId_Pwd2");
				sResourceId_Pwd2 = properties.getProperty("ResourceId_Pwd2");
				if (properties.getProperty("GenLogs") != null) {
					sGenLogs = properties.getProperty("GenLogs");
				}
				if (sGenLogs.equalsIgnoreCase("Y")) {
					bGenLogs = true;
				}
			}
			
			sURLString = "https://"+sIpAdress+":7272/restapi/json/v1/resources/"+sResourceId+"/accounts/"+sAccountId+"/downloadfile?AUTHTOKEN="+sAuthToken; 
			// The token is replaced with asterisks before the URL is logged.
			if(bGenLogs) NGUtil.writeConsoleLog(null, "IFormViewer", "Secret Key URL is "+sURLString.replace("AUTHTOKEN="+sAuthToken, "AUTHTOKEN=****"));
			bRet = saveUrlTOFile(sRetrievedFile, sURLString); 
			// Once bRet is false, every later else branch also runs, so a failed first download
			// logs all four "could not be fetched" messages in turn.
			if(bRet)
			{sURLString = "https://"+sIpAdress+":7272/restapi/json/v1/resources/"+sResourceId_Key+"/accounts/"+sAccountId_Key+"/downloadfile?AUTHTOKEN="+sAuthToken; 
			if(bGenLogs) NGUtil.writeConsoleLog(null, "IFormViewer", "Decryption Key is "+sURLString.replace("AUTHTOKEN="+sAuthToken, "AUTHTOKEN=****"));
			bRet = saveUrlTOFile(keyFileToDec, sURLString);
			}
			else
				NGUtil.writeConsoleLog(null, "IFormViewer", "Secret key could not be fetched!!");
			if(bRet)
			{
			sURLString = "https://"+sIpAdress+":7272/restapi/json/v1/resources/"+sResourceId_Pwd1+"/accounts/"+sAccountId_Pwd1+"/downloadfile?AUTHTOKEN="+sAuthToken; 
			if(bGenLogs) NGUtil.writeConsoleLog(null, "IFormViewer", "Password 1 is "+sURLString.replace("AUTHTOKEN="+sAuthToken, "AUTHTOKEN=****"));
			bRet = saveUrlTOFile(sPwd1File, sURLString);
			}
			else
				NGUtil.writeConsoleLog(null, "IFormViewer", "Decryption key could not be fetched!!");
			
			if(bRet)
			{
				sURLString = "https://"+sIpAdress+":7272/restapi/json/v1/resources/"+sResourceId_Pwd2+"/accounts/"+sAccountId_Pwd2+"/downloadfile?AUTHTOKEN="+sAuthToken; 
				if(bGenLogs) NGUtil.writeConsoleLog(null, "IFormViewer", "Password 2 is "+sURLString.replace("AUTHTOKEN="+sAuthToken, "AUTHTOKEN=****"));
				bRet = saveUrlTOFile(sPwd2File, sURLString);
				}
				else
					NGUtil.writeConsoleLog(null, "IFormViewer", "1st password file could not be fetched!!");
			if(bRet)
			{
				// Reached only when all four files were saved, so decryptFetchedFile can read each
				// of them from disk.
				DecryptedKey = decryptFetchedFile(sRetrievedFile, keyFileToDec, sPwd1File, sPwd2File);
				if(bGenLogs) NGUtil.writeConsoleLog(null, "IFormViewer", "DecryptedKey length is "+DecryptedKey.length());
			}
			else
				NGUtil.writeConsoleLog(null, "IFormViewer", "2nd password file could not be fetched!!");
				}
		 catch (IOException ex) 
			{
				NGUtil.writeErrorLog(null, "IFormViewer", "IOException in method fetchKeyAndDecrypt:"+ex.getMessage(), ex);
			}
		 finally
		    {
			        try {
						if (inputStream != null) inputStream.close();
					} 
			        catch (IOException ex) 
					{
						NGUtil.writeErrorLog(null, "IFormViewer", "IOException in method fetchKeyAndDecrypt:"+ex.getMessage(), ex);
					}
		    }
		if(bGenLogs) NGUtil.writeConsoleLog(null, "IFormViewer", "DecryptedKey length is "+DecryptedKey.length());
		return DecryptedKey;
	}
	
	/**
	 * Reads both password files as Base64 text decoded to UTF-8, combines them with
	 * certificatepassword into the AES passphrase, and passes the raw bytes of the fetched secret
	 * file to decrypt; any exception is logged and an empty string returned.
	 */
	public static String decryptFetchedFile(String fileToDecrypt, String keyFileToDec, String sPwd1File, String sPwd2File)
	{
		String sReturn = "";
		String sGenLogs = "N";
		boolean bGenLogs = false;
		try 
		{
			File file_pwd = new File(sPwd1File);
			byte[] bytes = Files.readAllBytes(file_pwd.toPath());
			byte[] userPasswordDecoded = Base64.decodeBase64(bytes);
			String user1Password = new String(userPasswordDecoded, "UTF-8");
			file_pwd = new File(sPwd2File);
			bytes = Files.readAllBytes(file_pwd.toPath());
			userPasswordDecoded = Base64.decodeBase64(bytes);
			String user2Password = new String(userPasswordDecoded, "UTF-8");
			// The same properties file also names the keystore file, its password, the alias and
			// the alias password.
			FileInputStream inputStream = LoadPropertiesFile();
		    Properties properties = new Properties();
		    properties.load(inputStream);
		    inputStream.close();
			Enumeration enuKeys = properties.keys();
			String certificateName = null, strAlias = null, sAliaspassword = null, certificatePassword = null;
			while (enuKeys.hasMoreElements()) 
			{
				enuKeys.nextElement();
				certificateName = properties.getProperty("certificate");
				strAlias = properties.getProperty("aliasname");
				sAliaspassword = properties.getProperty("aliaspassword");
				certificatePassword = properties.getProperty("certificatepassword");
				if(properties.getProperty("GenLogs")!=null){sGenLogs=properties.getProperty("GenLogs");}
		        if(sGenLogs.equalsIgnoreCase("Y")){bGenLogs = true;}
			}
			
			// AES key material: certificate password followed by both fetched passwords
			String decryptionKey = certificatePassword+user1Password+user2Password;
			// Only the length is logged, never the key itself.
			if (bGenLogs) NGUtil.writeConsoleLog(null, "IFormViewer", "decryptionKey length is " + decryptionKey.length());
			File file = new File(fileToDecrypt); 
			FileInputStream fin = new FileInputStream(file); 
			// The whole file is read into one array sized from its length and passed to decrypt as
			// the RSA ciphertext.
			byte fileContent[] = new byte[(int)file.length()]; 
			fin.read(fileContent);
			if (fin!=null) {
				fin.close();
			}
			// certificatePassword serves both as the keystore password and as the leading part of
			// the AES passphrase, so changing it affects both stages.
			sReturn = decrypt(certificateName, certificatePassword, strAlias, sAliaspassword, fileContent, decryptionKey, keyFileToDec);
			if(bGenLogs) NGUtil.writeConsoleLog(null, "IFormViewer", "decrypted FetchedFile length is "+sReturn.length());
		} 
		catch (IOException e) 
		{
			NGUtil.writeErrorLog(null, "IFormViewer", "IOException in method decryptFetchedFile:"+e.getMessage(), e);
		}
		catch (Exception e) 
		{
			NGUtil.writeErrorLog(null, "IFormViewer", "Exception in method decryptFetchedFile:"+e.getMessage(), e);
		}
		return sReturn;
	}
	
	/**
	 * Loads a JKS keystore from the pciconfig folder, decrypts the message with RSA using the
	 * public key paired with the alias, and treats the resulting text as Base64 AES ciphertext for
	 * AES256decrypt. If the alias holds no private key, getKeyPair returns null and kp.getPublic()
	 * throws a NullPointerException to the caller.
	 */
	public static String decrypt(String fileName, String keystorepass, String aliasName, String aliaspass, byte[] message, String decryptionKey, String sBytesKeyFile)throws Exception 
	{ 
		PublicKey pubKey = null;
		KeyPair kp = null;
		byte [] textBytes = null;
		String returnedDecryptedAESResponse = "" ;
		
		KeyStore ks = KeyStore.getInstance("JKS");
		char[] keyStorePassPhrase = keystorepass.toCharArray();
		File certificateFile = new File(OFConfigurationLocator.getReference().getPath("PCI_Config_Location") + File.separator + "pciconfig" + File.separator + 
	              fileName);
		try (FileInputStream keyStoreInput = new FileInputStream(certificateFile)) {
			ks.load(keyStoreInput, keyStorePassPhrase);
		}
		char[] aliasPassPhrase = aliaspass.toCharArray();
		kp = getKeyPair(ks, aliasName, aliasPassPhrase);
		pubKey = kp.getPublic();
		Cipher cipher = Cipher.getInstance ("RSA");
		cipher.init (Cipher.DECRYPT_MODE, pubKey);
		textBytes = cipher.doFinal (message);
		NGUtil.writeConsoleLog(null, "IFormViewer", "Decrypted paasword with file Public key:\n" + new String(textBytes) + "\n");
		// The RSA output bytes become a String with the platform default charset before Base64
		// decoding; Base64 text is ASCII, so the charset choice does not change it.
		returnedDecryptedAESResponse = EncryptionDecryption.AES256decrypt(decryptionKey , new String(textBytes), sBytesKeyFile);
		NGUtil.writeConsoleLog(null, "IFormViewer", "Final AES Decrypted Password length :\n" + returnedDecryptedAESResponse.length());
		return returnedDecryptedAESResponse;
	}
	
	/**
	 * The passphrase serves both as the PBKDF2 password and, as UTF-8 bytes, as the salt, so the
	 * derived key depends on that string alone. The IV is the entire content of bytesFile, and
	 * AES/CBC requires exactly 16 bytes there, otherwise cipher.init throws.
	 */
	public static String AES256decrypt(String decryptionKey, String encryptedText, String bytesFile) throws Exception
	{  
		   byte[] saltBytes = decryptionKey.getBytes("UTF-8");

		   byte[] encryptedTextBytes = Base64.decodeBase64(encryptedText);

		   SecretKeyFactory factory = SecretKeyFactory.getInstance("PBKDF2WithHmacSHA1");
		   PBEKeySpec spec = new PBEKeySpec(
					   decryptionKey.toCharArray(),
		      saltBytes,
		      EncryptionDecryption.pswdIterations,
		      EncryptionDecryption.keySize
		  );
		  SecretKey secretKey = factory.generateSecret(spec);
		  // getEncoded() returns the 16 derived bytes, which are used directly as the AES key.
		  SecretKeySpec secret = new SecretKeySpec(secretKey.getEncoded(), "AES");
		  Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
		  
		    // The IV is read from the fetched key file
		    File file = new File(bytesFile); 
		    FileInputStream fin = new FileInputStream(file); 
	       byte fileContent[] = new byte[(int)file.length()]; 
	       fin.read(fileContent);
		  if (fin!=null) {
			fin.close();
		   }
	       cipher.init(
		    	Cipher.DECRYPT_MODE,
		    	secret,
		    	new IvParameterSpec(fileContent)
		   );
		  
		  byte[] decryptedTextBytes = null;
		  try {
		   // A wrong passphrase or IV usually shows up as BadPaddingException, and ciphertext
		   // whose length is not a multiple of 16 bytes as IllegalBlockSizeException; both are
		   // logged and rethrown to decryptFetchedFile, which returns an empty string.
		   decryptedTextBytes = cipher.doFinal(encryptedTextBytes);
		      } catch (IllegalBlockSizeException e) {
		   NGUtil.writeErrorLog(null, "IFormViewer", "IllegalBlockSizeException in method AES256decrypt:"+e.getMessage(), e);
		   throw e;
		      } catch (BadPaddingException e) {
		   NGUtil.writeErrorLog(null, "IFormViewer", "BadPaddingException in method AES256decrypt:"+e.getMessage(), e);
		   throw e;
		      }
		  // Plain text is decoded with the platform default charset.
		  return new String(decryptedTextBytes);
	}
	
	/**
	 * Returns a pair only when the alias holds a private key; a missing alias, a certificate-only
	 * entry or a key-retrieval error all return null.
	 */
	public static  KeyPair getKeyPair(KeyStore keystore, String alias, char[] password) {
		try {
			Key key = keystore.getKey(alias, password);
			if (key instanceof PrivateKey) {
				Certificate cert = keystore.getCertificate(alias);
				PublicKey publicKey = cert.getPublicKey();
				return new KeyPair(publicKey, (PrivateKey) key);
			}
		} catch (UnrecoverableKeyException e) {
			NGUtil.writeErrorLog(null, "IFormViewer", "UnrecoverableKeyException in method getKeyPair:"+e.getMessage(), e);
		} catch (NoSuchAlgorithmException e) {
			NGUtil.writeErrorLog(null, "IFormViewer", "NoSuchAlgorithmException in method getKeyPair:"+e.getMessage(), e);
		} catch (KeyStoreException e) {
			NGUtil.writeErrorLog(null, "IFormViewer", "KeyStoreException in method getKeyPair:"+e.getMessage(), e);
		}
		return null;
	}
	
	/**
	 * Downloads an HTTPS resource into filename, bypassing any JVM proxy settings, and returns
	 * false after logging any exception. An http URL fails the HttpsURLConnection cast, and an
	 * HTTP error status makes getInputStream throw; both cases end here as false.
	 */
	public static boolean saveUrlTOFile(final String filename, final String urlString) {
		boolean bRet = true; 
		   BufferedInputStream in = null;
		   FileOutputStream fout = null;
		   
		   try {
			   
			   final URL url = new URL(urlString);
			   // The default hostname verifier installed in the static block applies to this
			   // connection, so only the configured server address is accepted.
			   final URLConnection urlConnection = url.openConnection(Proxy.NO_PROXY);
			   ((HttpsURLConnection) urlConnection).setRequestMethod("GET");
			   urlConnection.setDoInput(true);
			   urlConnection.setDoOutput(true);
			   NGUtil.writeConsoleLog(null, "IFormViewer", "urlConnection.getInputStream() " + urlConnection.getInputStream());
			   if(urlConnection.getInputStream() != null)
			      in = new BufferedInputStream(urlConnection.getInputStream());
			   
			   // Opening the stream truncates any existing file with this name, so a failed
			   // download can leave it empty or partly written.
			   fout = new FileOutputStream(filename);
			   
			   final byte data[] = new byte[1024];
			   int count;
			   // Copies the body in chunks of up to 1024 bytes until read returns -1 at the end of
			   // the response.
			   while ((count = in.read(data, 0, 1024)) != -1) {
			      fout.write(data, 0, count);
			   }
		   }
		   catch (ConnectException cex)
		   {
			   NGUtil.writeErrorLog(null, "IFormViewer", "ConnectException in method saveUrlTOFile:"+cex.getMessage(), cex);
			   bRet =false;
		   }
		   catch (Exception e) {
			   NGUtil.writeErrorLog(null, "IFormViewer", "Exception in method saveUrlTOFile:"+e.getMessage(), e);
			   bRet =false;
		   } finally {
			   // Both streams are closed whether the copy finished or failed, and close errors are
			   // only logged.
			   if (in != null) {
				   try {
					   in.close();
				   } catch (IOException ex) {
					   NGUtil.writeErrorLog(null, "IFormViewer", "IOException in method saveUrlTOFile:"+ex.getMessage(), ex);
				   }
			   }
			   if (fout != null) {
				   try {
					   fout.close();
				   } catch (IOException ex) {
					   NGUtil.writeErrorLog(null, "IFormViewer", "IOException in method saveUrlTOFile:"+ex.getMessage(), ex);
				   }
			   }
			   return bRet;
		   }
		}
}
