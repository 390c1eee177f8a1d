/*
 * Runs EncryptionDecryption's download and decryption against a local HTTPS server started once
 * per class from stubs/passwordpro, in its own JVM. The server gets the sample files folder and
 * the AuthToken from the loaded properties. Each test writes downloads into fresh files in a
 * temporary folder.
 */
package com.garlevel.pci.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.net.Socket;
import java.util.Properties;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

// Runs against the Password Pro stand-in of stubs/, on the sample settings and files
public class PasswordProDownloadTest {
	private static final String SAMPLE_SECRET = "K7pQ2vX9mR4tW8yB3nF6hJ1sD5gL0cZe";
	private static final String FILES = "stubs/passwordpro/files/";
	private static String sAuthToken;
	private static Process server;

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@BeforeClass
	public static void startStandIn() throws Exception {
		Properties properties = new Properties();
		properties.load(EncryptionDecryption.LoadPropertiesFile());
		sAuthToken = properties.getProperty("AuthToken");
		server = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "stubs/passwordpro/PasswordProServer.java", FILES, sAuthToken).inheritIO().start();
		// Polls port 7272 until it accepts a connection. At most 301 tries with 100 ms pauses
		// gives about 30 seconds. It gives up early, rethrowing the last failure, if the child
		// process has exited.
		for (int i = 0; ; i++) {
			try (Socket socket = new Socket("127.0.0.1", 7272)) {
				return;
			} catch (Exception ex) {
				if (i == 300 || !server.isAlive()) throw ex;
				Thread.sleep(100);
			}
		}
	}

	@AfterClass
	public static void stopStandIn() {
		// Stops the child JVM so port 7272 is free for later runs.
		server.destroy();
	}

	/**
	 * Each call makes a new empty file, which the rule deletes after the test.
	 */
	private String file() throws Exception {
		return folder.newFile().getPath();
	}

	@Test
	public void fetchesAndDecryptsTheSecretKey() throws Exception {
		assertEquals(SAMPLE_SECRET, EncryptionDecryption.fetchKeyAndDecrypt(file(), file(), file(), file()));
	}

	@Test
	public void decryptsFilesFetchedBefore() {
		// The paths follow the server's FOLDER/{resourceId}/{accountId} layout, so files already
		// on disk are read without any download.
		assertEquals(SAMPLE_SECRET, EncryptionDecryption.decryptFetchedFile(FILES + "1001/2001", FILES + "1002/2002", FILES + "1003/2003", FILES + "1004/2004"));
	}

	@Test
	public void downloadsOnlyFromTheConfiguredHost() throws Exception {
		// Both URLs share port, path and token; only the host name differs, so the two results
		// turn on the host alone.
		String sPath = ":7272/restapi/json/v1/resources/1003/accounts/2003/downloadfile?AUTHTOKEN=" + sAuthToken;
		assertFalse(EncryptionDecryption.saveUrlTOFile(file(), "https://localhost" + sPath));
		assertTrue(EncryptionDecryption.saveUrlTOFile(file(), "https://127.0.0.1" + sPath));
	}
}
