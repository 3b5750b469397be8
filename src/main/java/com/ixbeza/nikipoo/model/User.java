/*
 * Holds a user's profile as parsed from JSON and keeps one signed-in user in the default shared
 * preferences. saveUser writes each field under a fixed key, getUser reads them back into a fresh
 * User, and logout overwrites the same keys with blank defaults and empties the purchased-content
 * Room database. getUser does not read back a stored subscription state: getSubscriptionState
 * derives it from the id, phone number and remaining days, and isSubscribed and hasExpired test
 * that derived code. promptLogout wraps logout in a confirmation dialog and then restarts the app
 * at MainActivity.
 */
package com.ixbeza.nikipoo.model;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import androidx.appcompat.app.AppCompatActivity;
import androidx.room.Room;

import com.google.gson.annotations.SerializedName;
import com.ixbeza.nikipoo.SharedPref;
import com.ixbeza.nikipoo.firebase.FirebaseTopic;
import com.ixbeza.nikipoo.interfaces.DialogActionListener2;
import com.ixbeza.nikipoo.room.content.ContentDb;
import com.ixbeza.nikipoo.ui.activities.MainActivity;
import com.ixbeza.nikipoo.ui.dialogs.CustomGeneralDialog;

import java.util.List;

public class User {

    @SerializedName("id")
    private String id;

    @SerializedName("phoneNumber")
    private String phoneNo;

    @SerializedName("firstName")
    private String name;

    @SerializedName("lastName")
    private String lastName;

    @SerializedName("imageUrl")
    private String pic;

    @SerializedName("totalPlus")
    private int plus;

    @SerializedName("totalNikipool")
    private int nikipool;

    /**
     * Drives getSubscriptionState, where below zero, zero and above zero select different states;
     * getUser falls back to -1 when nothing is stored, which with a non-empty id gives state 2.
     */
    @SerializedName("subscriptionRemainingDays")
    private int subscriptionRemainingDays;

    @SerializedName("cityId")
    private int cityId;

    @SerializedName("gender")
    private int gender;

    @SerializedName("birthday")
    private long birthDay;

    /**
     * Neither saveUser nor getUser handles this field, so a User rebuilt from preferences has a
     * null update.
     */
    @SerializedName("appInfo")
    private Update update;

    public Update getUpdate() {
        return update;
    }

    public void setUpdate(Update update) {
        this.update = update;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getPhoneNo() {
        return phoneNo;
    }

    public void setPhoneNo(String phoneNo) {
        this.phoneNo = phoneNo;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getLastName() {
        return lastName;
    }

    public void setLastName(String lastName) {
        this.lastName = lastName;
    }

    public String getPic() {
        return pic;
    }

    public void setPic(String pic) {
        this.pic = pic;
    }

    public int getPlus() {
        return plus;
    }

    public void setPlus(int plus) {
        this.plus = plus;
    }

    public int getNikipool() {
        return nikipool;
    }

    public void setNikipool(int nikipool) {
        this.nikipool = nikipool;
    }

    public int getSubscriptionRemainingDays() {
        return subscriptionRemainingDays;
    }

    public void setSubscriptionRemainingDays(int subscriptionRemainingDays) {
        this.subscriptionRemainingDays = subscriptionRemainingDays;
    }

    public int getCityId() {
        return cityId;
    }

    public void setCityId(int cityId) {
        this.cityId = cityId;
    }

    public int getGender() {
        return gender;
    }

    public void setGender(int gender) {
        this.gender = gender;
    }

    public long getBirthDay() {
        return birthDay;
    }

    public void setBirthDay(long birthDay) {
        this.birthDay = birthDay;
    }

    /**
     * Shows a yes/no confirmation; only the yes callback acts, while the no and dismiss callbacks
     * do nothing.
     */
    public static void promptLogout(final AppCompatActivity activity){
        CustomGeneralDialog customGeneralDialog = new CustomGeneralDialog(
                activity,
                new DialogActionListener2() {
                    @Override
                    public void onYes() {
                        // Clears the stored user first, so it is already gone when MainActivity
                        // starts; apply updates the in-memory preferences before writing to disk.
                        User.logout(activity);
                        // Finishes this activity and those below it in the task that share its
                        // affinity, so back navigation cannot return to them.
                        activity.finishAffinity();
                        Intent intent = new Intent(activity, MainActivity.class);
                        activity.startActivity(intent);
                        activity.overridePendingTransition(0,0);
                        FirebaseTopic.noLogin();
                    }
                    @Override
                    public void onNo() {
                    }
                    @Override
                    public void onDismiss() {
                    }
                },
                true
        );
        customGeneralDialog
                .setTitle("")
                .setMessage("خروج از حساب کاربری؟")
                .setOk("بله")
                .setCancel("خیر")
                .show();
    }

    /**
     * True for states 3 and 4, that is a non-empty id with more than zero remaining days, whether
     * or not a phone number is set; for example id "42", no phone and 10 days gives 3 and counts.
     */
    public static boolean isSubscribed(User u){
        return (u.getSubscriptionState() == 3 || u.getSubscriptionState() == 4 );
    }

    /**
     * True only for state 5, a non-empty id with exactly zero remaining days; a cleared user has
     * an empty id, gives 1 and is not expired.
     */
    public static boolean hasExpired(User u){
        return u.getSubscriptionState() == 5;
    }

    /**
     * Overwrites every key saveUser writes with the same defaults getUser falls back to, so
     * getUser afterwards yields an empty id and state 1; it also resets one extra boolean key that
     * saveUser never writes.
     */
    public static void logout(Context context){
        PreferenceManager
                .getDefaultSharedPreferences(context)
                .edit()
                .putString("key_user_id", "")
                .putString("key_user_phone_no", "")
                .putString("key_user_name","")
                .putString("key_user_last_name", "")
                .putString("key_user_pic", "")
                .putInt("key_user_plus", 0)
                .putInt("key_user_nikipool", 0)
                .putInt("key_user_subscription_remaining_days", -1)
                .putInt("key_user_subscription_state", 1)
                .putInt("key_user_city_id", 0)
                .putInt("key_user_gender", 0)
                .putLong("key_user_birthday", 0)
                .putBoolean("key_user_subscribed_in_bazaar", false)
                .apply()
        ;

        SharedPref.setFirstLaunch(context,true);
        SharedPref.setPurchasedContentFetched(context,false);

        // Any failure here is printed and swallowed; the preferences above are already cleared by
        // then, so logout still returns normally.
        try {
            // Opens its own instance of the purchased-content database by file name; main-thread
            // queries are allowed because this runs on whatever thread calls logout, including the
            // dialog's yes callback.
            ContentDb db = Room.databaseBuilder(context, ContentDb.class, "purchased_content_database")
                    .allowMainThreadQueries()
                    .build();

            // Reads every row and deletes them one at a time, each delete in its own transaction;
            // an empty table makes the loop do nothing.
            List<Content> list = db.contentDao().getAll();
            for(int i = 0; i < list.size(); i++){
                db.contentDao().deleteItem(list.get(i));
            }
            db.close();
        } catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Writes each field under the key getUser reads; a null string is stored as a removal, so
     * getUser returns "" for it. The derived subscription state is saved too, though getUser never
     * reads it back.
     */
    public static void saveUser(Context context, User user){
        PreferenceManager
                .getDefaultSharedPreferences(context)
                .edit()
                .putString("key_user_id", user.getId())
                .putString("key_user_phone_no", user.getPhoneNo())
                .putString("key_user_name", user.getName())
                .putString("key_user_last_name", user.getLastName())
                .putString("key_user_pic", user.getPic())
                .putInt("key_user_plus", user.getPlus())
                .putInt("key_user_nikipool", user.getNikipool())
                .putInt("key_user_subscription_remaining_days", user.getSubscriptionRemainingDays())
                .putInt("key_user_subscription_state", user.getSubscriptionState())
                .putInt("key_user_city_id", user.getCityId())
                .putInt("key_user_gender", user.getGender())
                .putLong("key_user_birthday", user.getBirthDay())
                .apply()
        ;
    }

    /**
     * Builds a fresh User with "" for missing strings, 0 for missing numbers and -1 for missing
     * remaining days; the subscription state is derived on demand rather than read.
     */
    public static User getUser(Context context){
        User user = new User();
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        user.setId(sharedPreferences.getString("key_user_id", ""));
        user.setPhoneNo(sharedPreferences.getString("key_user_phone_no", ""));
        user.setName(sharedPreferences.getString("key_user_name", ""));
        user.setLastName(sharedPreferences.getString("key_user_last_name", ""));
        user.setPic(sharedPreferences.getString("key_user_pic", ""));
        user.setPlus(sharedPreferences.getInt("key_user_plus", 0));
        user.setNikipool(sharedPreferences.getInt("key_user_nikipool", 0));
        user.setSubscriptionRemainingDays(sharedPreferences.getInt("key_user_subscription_remaining_days", -1));
        user.setCityId(sharedPreferences.getInt("key_user_city_id", 0));
        user.setGender(sharedPreferences.getInt("key_user_gender", 0));
        user.setBirthDay(sharedPreferences.getLong("key_user_birthday", 0));

        return user;
    }

    /**
     * Checks run in order: a null or empty id gives 1 whatever the days; then negative days give
     * 2; positive days give 3 without a phone number and 4 with one; zero days give 5. For example
     * id "42", phone "x" and 0 days gives 5.
     */
    public int getSubscriptionState() {
        if(this.getId() == null || this.getId().isEmpty()){
            return 1;
        }
        else if( this.subscriptionRemainingDays < 0){
            return 2;
        }
        else if(this.subscriptionRemainingDays > 0
                && (this.getPhoneNo() == null || this.getPhoneNo().isEmpty())){
            return 3;
        }
        else if(this.subscriptionRemainingDays > 0
                && (this.getPhoneNo() != null && !this.getPhoneNo().isEmpty())){
            return 4;
        }
        else if(this.subscriptionRemainingDays == 0){
            return 5;
        }

        return -1;
    }

}
