package com.galvivia.journie.android.upgrade;

/**
 * UpgradeService.java
 *
 * @Description to upgrade the data in the database
 */

public interface UpgradeService {

    /**
     * Codes rise by release; upgradeAPP only migrates into code 4.
     */
    int MOMENTS_VERSION_11_CODE = 1;

    int MOMENTS_VERSION_12_CODE = 2;

    int MOMENTS_VERSION_20_CODE = 3;

    int MOMENTS_VERSION_30_CODE = 4;

    public boolean upgradeAPP(final int oldVersion, final int newVersion);
}
