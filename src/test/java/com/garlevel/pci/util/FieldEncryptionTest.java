/*
 * Checks that form fields survive an encrypt-and-decrypt round trip through EncryptionDecryption
 * in three ways: with its default key, with the key from a settings folder named by the
 * PCI_Config_Location system property, and with a key passed in directly. The settings test
 * changes a JVM-wide property and restores it in finally.
 */
package com.garlevel.pci.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import java.io.File;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class FieldEncryptionTest {
	private final EncryptionDecryption encryptionDecryption = new EncryptionDecryption();

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@Test
	public void formFieldsComeBackFromTheirEncryptedText() throws Exception {
		String sCard = encryptionDecryption.encryptFormField("4111 1111 1111 1111", "cabinet");
		String sName = encryptionDecryption.encryptFormField("Jane Doe", "cabinet");
		assertNotEquals("4111 1111 1111 1111", sCard);
		assertNotEquals("Jane Doe", sName);
		// The assertion message names what this checks: encrypting the same text twice yields
		// different output.
		assertNotEquals("a fresh IV each time", sCard, encryptionDecryption.encryptFormField("4111 1111 1111 1111", "cabinet"));
		assertEquals("4111 1111 1111 1111", encryptionDecryption.decryptFormField(sCard, "cabinet"));
		assertEquals("Jane Doe", encryptionDecryption.decryptFormField(sName, "cabinet"));
	}

	@Test
	public void formFieldsAreEncryptedWithTheKeyOfTheSettings() throws Exception {
		// Places FieldEncryptionKey in pciconfig/config.properties under the temporary root, which
		// the next lines name as PCI_Config_Location.
		Files.write(new File(folder.newFolder("pciconfig"), "config.properties").toPath(), "FieldEncryptionKey=fedcba9876543210".getBytes());
		String sConfigLocation = System.getProperty("PCI_Config_Location");
		System.setProperty("PCI_Config_Location", folder.getRoot().getPath());
		try {
			String sEncrypted = encryptionDecryption.encryptFormField("4111 1111 1111 1111", "cabinet");
			// Decrypting with the settings' key shows encryptFormField picked up that key rather
			// than its default.
			assertEquals("4111 1111 1111 1111", encryptionDecryption.decryptFieldWithKey(sEncrypted, "fedcba9876543210", "cabinet"));
		} finally {
			// Puts the earlier value back so later tests in the same JVM see the original
			// settings.
			System.setProperty("PCI_Config_Location", sConfigLocation);
		}
	}

	@Test
	public void ownKeyDecryptsAndAnotherKeyGivesTheTextBackUnchanged() throws Exception {
		String sEncrypted = EncryptionDecryption.encryptFieldWithKey("date of birth 1990-01-01", "0123456789abcdef", "cabinet");
		assertNotEquals("date of birth 1990-01-01", sEncrypted);
		assertEquals("date of birth 1990-01-01", encryptionDecryption.decryptFieldWithKey(sEncrypted, "0123456789abcdef", "cabinet"));
		// The test expects decryption under a different key to return the encrypted text itself
		// rather than throw.
		assertEquals(sEncrypted, encryptionDecryption.decryptFieldWithKey(sEncrypted, "fedcba9876543210", "cabinet"));
	}
}
