/*
 * Reads and writes user, referral, task, banner and app-count values in one private
 * SharedPreferences file named after the app's package. Each setter opens an editor, puts one key
 * and calls apply. The new value is in memory at once and written to disk in the background, so a
 * getter called right after a setter sees it. When a key was never written, getters return a fixed
 * default: an empty string for most strings, "0" for the second task time, false for the booleans
 * and defaultInt for the counts.
 */
package com.lanrilin.cashland.utils;

import android.content.Context;
import android.content.SharedPreferences;

public class PreferenceStore {

    /**
     * Stays null if the lookup in the constructor threw, and every getter and setter then throws
     * NullPointerException.
     */
    SharedPreferences prefs;
    /**
     * Never assigned, so Java leaves it at 0, which both install-count getters return for unset
     * keys.
     */
    int defaultInt;
    /**
     * Public, static and not final, so any code can replace this value for every caller.
     */
    public static String cloudwaysSuffix = ".cloudways";

    public PreferenceStore(Context context) {
        try {
            // Because the file name is the package name, every instance in the app shares one
            // file, whichever context made it.
            prefs = context.getSharedPreferences(
                    context.getPackageName(), Context.MODE_PRIVATE);
        } catch (Exception e) {
            // The failure is only printed; construction still succeeds.
            e.printStackTrace();
        }
    }


    public String getUserId() {
        // Returns "" until setUserId stores a value.
        return prefs.getString("UserId","");
    }

    public void setNewAppInstalledInDevice(int i) {
        prefs.edit().putInt("newAppInstalledInDevice",i).apply();
    }

    public void setLoggedIn(Boolean login) {
        // The key is spelled "logedin" here and in getLoggedIn; both must match or the flag always
        // reads false.
        prefs.edit().putBoolean("logedin",login).apply();
    }

    public void setUserId(String userid) {
        // Passing null to any putString setter removes the key, so the matching getter returns its
        // default again.
        prefs.edit().putString("UserId",userid).apply();
    }

    public String getIduu() {
        return prefs. getString("iduu","");
    }

    public void setTotalAppInstalledInDevice(int length) {
        prefs.edit().putInt("TotalAppInstalledInDevice",length).apply();
    }

    public void setBannerBlock(Boolean status) {
        prefs.edit().putBoolean("banner_block",status).apply();
    }

    public void setIduu(String gaid) {
        prefs.edit().putString("iduu",gaid).apply();
    }

    public String getDeviceId() {
    return prefs.getString("device_id","");

    }

    public void setDeviceId(String deviceId) {
        prefs.edit().putString("device_id",deviceId).apply();
    }

    public String getFname() {
        return prefs.getString("fname","");
    }

    public void setFname(String fname) {
        prefs.edit().putString("fname",fname).apply();
    }

    public String getMobileNo() {
        return prefs.getString("mobile_no","");
    }

    public void setMobileNo(String mobile_no) {
        prefs.edit().putString("mobile_no",mobile_no).apply();
    }

    public String getReferral() {
        return prefs.getString("referral","");
    }

    public void setReferral(String referrral) {
        prefs.edit().putString("referral",referrral).apply();
    }

    public String getReferralKey() {
        return prefs.getString("referralkey","");
    }

    public void setReferralKey(String referralkey) {
        prefs.edit().putString("referralkey",referralkey).apply();
    }

    public String getReferralCount() {
        // Stored as text, so callers must parse it; an unset count comes back as "", not "0".
        return prefs.getString("referralcount","");
    }

    public void setReferralCount(String referralcount) {
        prefs.edit().putString("referralcount",referralcount).apply();

    }

    public String getBalance() {
        // The balance is kept as a string, so no number format is enforced on write.
        return  prefs. getString("balance","");
    }

    public void setBalance(String balance) {
        prefs.edit().putString("balance",balance).apply();
    }

    public String getUniqueId() {
        return prefs.getString("unique_id","");
    }

    public void setUniqueId(String unique_id) {
        prefs.edit().putString("unique_id",unique_id).apply();
    }

    /**
     * No setter in this class writes "profile", so this returns "" unless other code stores that
     * key.
     */
    public String getProfile() {
        return prefs.getString("profile","");
    }

    public void setRImpression(String taskimpression) {
        // Keys are case-sensitive, so "r_Impression" must be spelled exactly the same in the
        // getter.
        prefs.edit().putString("r_Impression",taskimpression).apply();
    }

    public String getRImpression() {
        return prefs.getString("r_Impression","");
    }

    public void setRClick(String taskclick) {
        prefs.edit().putString("r_Click",taskclick).apply();
    }
    public String getRClick() {
        return prefs.getString("r_Click","");
    }

    public void setRInstall(String taskinstall) {
        prefs.edit().putString("r_Install",taskinstall).apply();
    }
    public String getRInstall() {
        return prefs.getString("r_Install","");
    }

    public void setTaskTime(String time) {
        prefs.edit().putString("Task_Time",time).apply();
    }

    public String getTaskTime() {
        return prefs.getString("Task_Time","");
    }

    public void setTaskTime2(String time) {
        prefs.edit().putString("Task_Time2",time).apply();

    }
    public String getTaskTime2() {
        // The default is "0", unlike getTaskTime's "", so parsing an unset value as a number gives
        // 0 instead of failing on an empty string.
        return prefs.getString("Task_Time2","0");
    }

    public void setCurrentTask(String current_task) {
        prefs.edit().putString("current_task",current_task).apply();
    }

    public Boolean getLoggedIn() {
        // Returns false until setLoggedIn has been called.
        return prefs.getBoolean("logedin",false);
    }

    public void setInterstrial(String interstrial) {
        // The key is "Interstrial" as spelled here, and getInterstrial reads the same key.
        prefs.edit().putString("Interstrial",interstrial).apply();
    }

    public String getCurrentTask() {
        return prefs.getString("current_task","");
    }

    public void setDate(String date) {
        prefs.edit().putString("date",date).apply();
    }

    public String getInterstrial() {
        return prefs.getString("Interstrial","");
    }

    public void setBanner1(String banner1) {
        prefs.edit().putString("Banner1",banner1).apply();
    }

    public String getDate() {
        return prefs.getString("date","");
    }

    public void setBanner2(String banner2) {
        prefs.edit().putString("Banner2",banner2).apply();
    }

    public Boolean getBannerBlock() {
       // An unset flag reads false.
       return prefs. getBoolean("banner_block",false);
    }

    public void setBanner3(String banner3) {
        prefs.edit().putString("Banner3",banner3).apply();
    }

    public int getNewAppInstalledInDevice() {
        // Reads 0 when unset, because defaultInt is 0.
        return prefs. getInt("newAppInstalledInDevice", defaultInt);
    }

    public int getTotalAppInstalledInDevice() {
        return prefs. getInt("TotalAppInstalledInDevice", defaultInt);
    }

    public String getBanner1() {
        // Banner1 to Banner3 are three separate keys, and each reads "" until its setter runs.
        return prefs.getString("Banner1","");
    }

    public String getBanner2() {
        return prefs.getString("Banner2","");
    }

    public String getBanner3() {
        return prefs.getString("Banner3","");
    }
}
