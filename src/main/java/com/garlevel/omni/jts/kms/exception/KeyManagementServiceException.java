/*
 * Checked exception type with no members beyond those inherited from Exception.
 */
package com.garlevel.omni.jts.kms.exception;

public class KeyManagementServiceException extends Exception {
}
