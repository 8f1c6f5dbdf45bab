/*
 * Application-wide singleton that owns the signed-in account. It loads the account lazily from
 * default SharedPreferences, writes it back, clears it on logout, and notifies registered
 * ResultCallback listeners whenever it changes. Setting a non-null account also makes sure the
 * device is registered for C2DM push and with the server, then sends queued work. It also caches
 * the version name, builds the ContactIndex storage, answers whether the app is in the foreground,
 * and keeps one-shot onboarding flags in preferences. onCreate sets the static instance and the
 * context, so it must run before getInstance or getContext are used.
 */
package me.dalnoro.controller;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.preference.PreferenceManager;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import me.dalnoro.android.c2dm.C2dmRegistrar;
import me.dalnoro.contact.ContactRecord;
import me.dalnoro.contact.EventBus;
import me.dalnoro.lookup.Versions;
import me.dalnoro.ui.MessageSoundPlayer;
import me.dalnoro.ui.util.DensityUtil;

import org.acra.ACRA;
import org.apache.commons.lang3.StringUtils;
import org.joda.time.DateTime;

public class DalnoroApplication extends Application
{
    private static DalnoroApplication instance;
    /**
     * Mirrors the JVM's assertion setting for this class, so the checks in getInstance and
     * onCreate run only when assertions are enabled.
     */
    private static boolean assertionsDisabled = !DalnoroApplication.class.desiredAssertionStatus();
    private String versionName;
    private DalnoroManager account;
    private ContactIndex storage;
    private Context context;
    /**
     * Holds ResultCallback objects; because it is a HashSet, adding the same callback twice keeps
     * one entry.
     */
    private Set listeners;
    private MessageSoundPlayer soundPlayer;
    /**
     * Set through setInForeground; isInForeground treats true as conclusive and scans the running
     * processes only when it is false.
     */
    private boolean inForeground;

    public DalnoroApplication() {
        listeners = new HashSet();
    }

    public static boolean isInForeground() {
        if (getInstance().inForeground) return true;

        Context context = getInstance().context;
        ActivityManager activityManager = (ActivityManager)context.getSystemService(Context.ACTIVITY_SERVICE);
        // getRunningAppProcesses may return null, which is treated as not in the foreground.
        List<ActivityManager.RunningAppProcessInfo> procInfos = activityManager.getRunningAppProcesses();
        if (procInfos != null)
        {
            final String packageName = context.getPackageName();
            // The app's main process is named after its package, so a match with
            // IMPORTANCE_FOREGROUND means that process is running foreground UI.
            for (ActivityManager.RunningAppProcessInfo processInfo : procInfos)
                if (processInfo.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND &&
                        processInfo.processName.equals(packageName)) return true;
        }
        return false;
    }

    public final void addListener(ResultCallback callback) {
        listeners.add(callback);
    }

    public final boolean removeListener(ResultCallback callback) {
        return listeners.remove(callback);
    }

    public static DalnoroApplication getInstance() {
        // With assertions disabled, this returns null before onCreate instead of throwing.
        if (!assertionsDisabled && instance == null) {
            throw new AssertionError();
        } else {
            return instance;
        }
    }

    public final Context getContext() {
        return context;
    }

    public final boolean hasAccount() {
        return account != null;
    }

    /**
     * Synchronized together with setAccount, saveAccount and logout, so loading and replacing the
     * account don't interleave.
     */
    public final synchronized DalnoroManager getAccount() {
        // With no stored credentials the load yields null and setAccount(null) is then a no-op, so
        // the next call tries the preferences again.
        if (account == null) {
            setAccount(loadAccountFromPrefs());
        }
        return account;
    }

    private DalnoroManager loadAccountFromPrefs() {
        DalnoroManager result = null;
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(this);

        final String email = settings.getString("username", "");
        final String password = settings.getString("password", "");
        final String accountId = settings.getString("accountId", "");
        final String firstName = settings.getString("firstName", "");
        final String lastName = settings.getString("lastName", "");

        long dateLong = 0;

        try {
            // getLong throws ClassCastException when "created" was stored with another type; the
            // fallback 0 becomes a DateTime at the Unix epoch.
            dateLong = settings.getLong("created", 0);
        }
        catch (ClassCastException cce) {
            //Ignore; fall back to zero value
        }

        final DateTime dateCreated = new DateTime(dateLong);

        // Email, password and account id must all be non-blank, while the names may be empty.
        // After logout the password is "", so this returns null.
        if (StringUtils.isNotBlank(email) && StringUtils.isNotBlank(password) && StringUtils.isNotBlank(accountId)) {
            ContactRecord record = new ContactRecord(firstName, lastName, accountId, dateCreated, null);

            result = new DalnoroManager(email, password, record, this);
        }

        return result;
    }

    private synchronized void setAccount(DalnoroManager account) {
        // This is a reference comparison: setting the same object again notifies no one and
        // repeats no registration.
        if (this.account != account) {
            this.account = account;

            // Listeners hear about every change, including null on logout, before the push
            // registration below runs.
            for (Object listener : listeners) {
                ((ResultCallback) listener).onResult(account);
            }

            if (account != null) {
                assert this.account != null;

                // When Versions.isOlderVersion reports the session token as older than the
                // installed version name, the stored C2DM registration is cleared and disabled
                // before the id check below.
                if (Versions.isOlderVersion(this.account.getSessionToken(), getVersionName())) {
                    C2dmRegistrar.clearRegistration(context);
                    C2dmRegistrar.setEnabled(context, false);
                }

                // With no stored registration id, a C2DM registration is started; its result
                // arrives in C2dmReceiver.onRegistered, which then registers with the server.
                if (StringUtils.isEmpty(C2dmRegistrar.getRegistrationId(context))) {
                    //Register with C2DM
                    C2dmRegistrar.register(context, "push.sender@mail.example");
                }
                else {
                    SharedPreferences prefs = context.getSharedPreferences("com.google.android.c2dm", Context.MODE_PRIVATE);
                    // The flag is read from the preferences file named com.google.android.c2dm and
                    // defaults to false, so the id is sent to the server until that flag is set.
                    boolean isRegistered = prefs.getBoolean("me.dalnoro.c2dm_server_registration_complete", false);

                    // this.account is already assigned, so NetworkManager.getAccount inside
                    // registerDevice returns the new account, and the reentrant lock lets that
                    // nested synchronized call proceed.
                    if (!isRegistered) {
                        //Register with the server
                        NetworkManager.getInstance().registerDevice(C2dmRegistrar.getRegistrationId(context));
                    }
                }

                account.sendQueued();
            }
        }
    }

    /**
     * onCreate already fills this field, so the lazy branch matters only before onCreate has run.
     */
    public final ContactIndex getStorage() {
        if (storage == null) {
            storage = new ContactIndex(context);
        }
        return storage;
    }


    /**
     * Does nothing without an account; otherwise the manager saves itself, and then the
     * credentials that loadAccountFromPrefs reads back are written.
     */
    public final synchronized void saveAccount() {
        if (account != null) {
            account.save();
            saveCredentials();
        }
    }

    /**
     * Cached after the first successful lookup; it stays null if the package is not found, and the
     * lookup is then retried on the next call.
     */
    public final String getVersionName() {
        if (versionName == null) {
            try {
                PackageInfo packageInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
                versionName = packageInfo.versionName;
            } catch (PackageManager.NameNotFoundException e) {
                // ignore
            }
        }

        return versionName;
    }

    public final synchronized void logout() {

        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = settings.edit();
        // Only the password is cleared; username, account id and names stay, so a later load finds
        // a blank password and returns no account.
        editor.putString("password", "");
        editor.commit();

        // Notifies every listener with null.
        setAccount(null);
    }

    /**
     * Requires a non-null account; callers other than saveAccount must check hasAccount first.
     */
    public final synchronized void saveCredentials() {
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = settings.edit();

        // Each key written here is one that loadAccountFromPrefs reads: the user id as username,
        // the account number as accountId, the account date in milliseconds as created, and name
        // and label as firstName and lastName.
        editor.putString("username", account.getUserId());
        editor.putString("password", account.getPassword());
        editor.putString("accountId", account.getAccount().getNumber());
        editor.putLong("created", account.getAccount().getDate().getMillis());
        editor.putString("firstName", account.getAccount().getName());
        editor.putString("lastName", account.getAccount().getLabel());
        editor.commit();
    }

    public final boolean isBetaBuild() {
        String versionName = getVersionName();
        // Example: "2.0b4" counts as a beta build and "2.0" does not; a letter b anywhere in the
        // name matches.
        return versionName.contains("b");
    }

    @Override
    public void onCreate() {
        // Runs before instance is set, so only this object's own methods are used here; ACRA crash
        // reporting starts only for beta builds.
        if (isBetaBuild()) {
            ACRA.init(this);
        }

        if (!assertionsDisabled && instance != null) {
            throw new AssertionError();
        }

        // From here on getInstance returns this object, and NetworkManager's constructor can read
        // the context.
        instance = this;

        context = getApplicationContext();
        DensityUtil.initialize(context);
        storage = new ContactIndex(context);
        soundPlayer = new MessageSoundPlayer(this, EventBus.getInstance());
    }

    /**
     * The new account is merged with the BorangeSync data before it becomes current, so listeners
     * and the push registration see the merged state; saveAccount then persists it.
     */
    public final void signUp(String email, String password, ContactRecord contactRecord, BorangeSync borangeSync) {
        DalnoroManager newAccount = new DalnoroManager(email, password, contactRecord, this);
        newAccount.mergeRemote(borangeSync);
        setAccount(newAccount);
        saveAccount();
    }

    public final void markAccountCreated() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = prefs.edit();
        // Written to the default preferences; didJustCreateAccount reads the same key with a
        // default of false.
        editor.putBoolean("didJustCreateAccount", true);
        editor.commit();
    }

    public final boolean didJustCreateAccount() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        return prefs.getBoolean("didJustCreateAccount", false);
    }

    public final void markWelcomed() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean("needsWelcoming", false);
        editor.commit();
    }

    /**
     * Defaults to true until markWelcomed stores false; needsSendInstructions works the same way
     * with markInstructionsSent.
     */
    public final boolean needsWelcoming() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        return prefs.getBoolean("needsWelcoming", true);
    }

    public final void markInstructionsSent() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean("needsSendInstructions", false);
        editor.commit();
    }

    public final boolean needsSendInstructions()
    {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        return prefs.getBoolean("needsSendInstructions", true);
    }

    public final void setInForeground(boolean inForeground) {
        this.inForeground = inForeground;
    }

    //DalnoroService
    DalnoroService service;
    private ServiceConnection serviceConnection = new DalnoroServiceConnection(this);

}
