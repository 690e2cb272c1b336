/*
 * Stores per-account credentials in a private preferences file where each key is a lowercased
 * account name and each value is Gson JSON mapping that same name to its UserCredentials.
 * storeAccount writes an entry only when its key is not yet present, getAccounts lists the keys,
 * and getPassword and isUserExists read an entry back by lowercasing the name again. One lazily
 * created instance is shared and keeps the Context from the first call.
 */
package com.alnorex.sphere3.pref;

import android.content.Context;
import android.content.SharedPreferences;

import com.alnorex.sphere3.model.UserCredentials;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class AccountSharedPref {

    private static AccountSharedPref manager;
    private SharedPreferences mSharedPreferences;
    private SharedPreferences.Editor mEditor;

    private AccountSharedPref(Context context) {
        mSharedPreferences = context.getSharedPreferences("listOfAccounts", Context.MODE_PRIVATE);
        mEditor = mSharedPreferences.edit();
    }

    public static AccountSharedPref instance(Context context) {
        if (manager == null) {
            manager = new AccountSharedPref(context);
        }
        return manager;
    }

    /**
     * Lowercasing makes names that differ only by case share one entry, and an existing entry is
     * never overwritten: storing "Bob" after "bob" returns without writing, so the first
     * credentials are kept.
     */
    public void storeAccount(String accountName, UserCredentials password) {
        if (getAccounts().contains(accountName.toLowerCase())) {
            return;
        } else {
            // The stored value wraps the credentials in a one-entry map, for example
            // {"bob":{...}}, which getPassword unwraps with the same lowercased key.
            HashMap<String, UserCredentials> map = new HashMap<String, UserCredentials>();
            map.put(accountName.toLowerCase(), password);
            Gson userDetails = new Gson();
            String detailsOfUser = userDetails.toJson(map);
            mEditor.putString(accountName.toLowerCase(), detailsOfUser);
            mEditor.apply();
        }
    }

    /**
     * Every key in the file counts as an account, so the result is the stored lowercased names in
     * whatever order the returned map iterates.
     */
    public ArrayList<String> getAccounts() {

        ArrayList<String> list = new ArrayList<String>();

        Map<String, ?> keys = mSharedPreferences.getAll();

        if (keys != null) {
            for (Map.Entry<String, ?> entry : keys.entrySet()) {
                list.add(entry.getKey());
            }
        }
        return list;
    }


    /**
     * Returns null when no entry exists for the lowercased name, because Gson returns null for
     * null JSON input.
     */
    public UserCredentials getPassword(String userName) {

        Gson gson = new Gson();
        HashMap<String, UserCredentials> userCredentials;
        String json = mSharedPreferences.getString(userName.toLowerCase(), null);
        Type type = new TypeToken<HashMap<String, UserCredentials>>() {
        }.getType();
        userCredentials = gson.fromJson(json, type);
        if (userCredentials != null) {
            return userCredentials.get(userName.toLowerCase());
        }
        return null;
    }

    /**
     * Existence is tested by parsing the entry: a missing key gives null JSON, hence a null map
     * and false.
     */
    public boolean isUserExists(String userName) {
        Gson gson = new Gson();
        HashMap<String, UserCredentials> userCredentials;
        String json = mSharedPreferences.getString(userName.toLowerCase(), null);
        Type type = new TypeToken<HashMap<String, UserCredentials>>() {
        }.getType();
        userCredentials = gson.fromJson(json, type);
        return userCredentials != null;
    }

}
