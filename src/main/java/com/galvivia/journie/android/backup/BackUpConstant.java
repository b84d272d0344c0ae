/*
 * Holds the two XML file names used for backup configuration and backed-up diary content.
 */
package com.galvivia.journie.android.backup;

public class BackUpConstant {

	public static final String BACKUP_CONFIG_FILE_NAME = "backup_config.xml";
	
	public static final String BACKUP_CONTENT_FILE_NAME = "diary_info.xml";
	 
}
