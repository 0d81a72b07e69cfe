/*
 * Callback pair reporting whether a download finished or failed.
 */
package com.fendavo.sharecom.impl;

public interface AppUpgradesListener
{
   public void upgradeSuccess();
   public void upgradeFail();
}
