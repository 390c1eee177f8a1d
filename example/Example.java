import java.io.File;

import com.garlevel.pci.util.EncryptionDecryption;

// Encrypts each form field value given on the command line, decrypts it back,
// then fetches the secret key from the Password Pro server named in PCI_Config_Location's settings.
public class Example {
	public static void main(String[] args) throws Exception {
		EncryptionDecryption encryptionDecryption = new EncryptionDecryption();
		for (String sValue : args) {
			String sEncrypted = encryptionDecryption.encryptFormField(sValue, "cabinet");
			System.out.println("encrypted: " + sEncrypted);
			System.out.println("decrypted: " + encryptionDecryption.decryptFormField(sEncrypted, "cabinet"));
		}
		// Four empty temp files serve as the four file paths fetchKeyAndDecrypt takes; each is
		// deleted when the JVM exits.
		String[] files = new String[4];
		for (int i = 0; i < files.length; i++) {
			File file = File.createTempFile("passwordpro", ".bin");
			file.deleteOnExit();
			files[i] = file.getPath();
		}
		System.out.println("fetched key: " + EncryptionDecryption.fetchKeyAndDecrypt(files[0], files[1], files[2], files[3]));
	}
}
