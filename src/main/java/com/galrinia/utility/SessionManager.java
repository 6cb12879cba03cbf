/*
 * Persists driver session, location, ride and configuration values in one private
 * SharedPreferences file and reads them back with fixed fallback defaults. The constructor opens
 * the file and stores an editor; each setter puts one key through that editor and then either
 * commits it synchronously or applies it asynchronously, while getters read straight from the
 * preferences object. Numeric strings are parsed back into doubles with a 0.0 fallback, and whole
 * response objects are stored as Gson JSON strings and rebuilt on read. Instances share one static
 * editor, so writes from every instance go through the editor of the most recently constructed
 * one.
 */
package com.galrinia.utility;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.galrinia.pojo.AppointmentDetailData;
import com.galrinia.pojo.Invoice_towme.Invoice;
import com.galrinia.pojo.LoginResponseDetails;
import com.galrinia.pojo.PubnubResponse;

public class SessionManager {

    /**
     * Preferences object opened in the constructor; getters read from it, so they see values
     * written with apply at once, even before those values reach disk.
     */
    SharedPreferences pref;
    Context _context;

    /**
     * Key read by isUserLogdIn; it differs from IS_LOGGED_IN, so setIsDriverLoggedIn does not
     * change what isUserLogdIn returns.
     */
    private String IS_USER_LOGDING = "isuserlogdind";

    /**
     * Static, so it is shared by every SessionManager and replaced by each constructor call;
     * because every instance opens the same named file, writes land in that file whichever
     * instance made the editor.
     */
    static SharedPreferences.Editor editor;


    /**
     * Must run before any setter is called, since the static editor is only assigned here; the
     * file name is fixed and the mode comes from VariableConstants.PRIVATE_MODE.
     */
    public SessionManager(Context context) {

        this._context = context;
        pref = _context.getSharedPreferences("AlphaRydeSharedPref", VariableConstants.PRIVATE_MODE);
        editor = pref.edit();
    }

    /**
     * Removes every key in the file, including login flags, token, language and ride state, so all
     * getters fall back to their defaults afterwards; commit blocks until the write finishes.
     */
    public void clearSharedPrefs() {
        editor.clear();
        editor.commit();
    }


    // Device_ID

    public void setDeviceId(String deviceId) {
        editor.putString("DEVICE_ID", deviceId);
        // commit writes on the calling thread before returning; its boolean success result is
        // ignored here and in the other setters.
        editor.commit();
    }

    public String getDeviceId() {
        // Returns null, not an empty string, when no device id has been stored.
        return pref.getString("DEVICE_ID", null);
    }

    //Map Type
    public String getMapType() {
        return pref.getString("MAP_TYPE", null);
    }
    //Driver Current Latitude

    public void setDriverCurrentLat(String lat) {
        editor.putString("LATITUDE", lat);
        editor.commit();
    }

    public double getDriverCurrentLat() {

        // A missing key yields the default text "0.0", which parses to 0.0.
        String temp = pref.getString("LATITUDE", "0.0");

        double doubleValue = 0.0;
        try {
            // "12.5" parses to 12.5; text that is not a number, such as "abc", throws, the
            // exception is swallowed and 0.0 is returned.
            doubleValue = Double.parseDouble(temp);
        } catch (NumberFormatException ex) {

        }
        return doubleValue;
    }

    // Driver Current Longitude

    public void setDriverCurrentLng(String lng) {
        editor.putString("LONGITUDE", lng);
        editor.commit();
    }

    public double getDriverCurrentLng() {
        // Same parsing as the latitude getter, so a missing or unparsable value comes back as 0.0
        // and cannot be told apart from a real zero coordinate.
        String temp = pref.getString("LONGITUDE", "0.0");

        double doubleValue = 0.0;
        try {
            doubleValue = Double.parseDouble(temp);
        } catch (NumberFormatException ex) {

        }
        return doubleValue;

    }

    // Session Token

    public void setSessionToken(String token) {
        editor.putString("SESSION_TOKEN", token);
        editor.commit();
    }

    public String getSessionToken() {
        // Returns an empty string rather than null when no token is stored, so callers should test
        // for emptiness.
        return pref.getString("SESSION_TOKEN", "");
    }

    //Whether the driver is logged in

    public boolean getIsDriverLoggedIn() {
        // Defaults to false on first run and after clearSharedPrefs.
        return pref.getBoolean("IS_LOGGED_IN", false);
    }

    public void setIsDriverLoggedIn(boolean isLoggedIn) {
        editor.putBoolean("IS_LOGGED_IN", isLoggedIn);
        editor.commit();
    }

    public boolean getIsDriverVehicleSet() {
        return pref.getBoolean("IsDriverVehicleSet", false);
    }

    public void setIsDriverVehicleSet(boolean isDriverVehicleSet) {
        editor.putBoolean("IsDriverVehicleSet", isDriverVehicleSet);
        editor.commit();
    }

    public void setLang(int lang) {
        editor.putInt("language", lang);
        editor.commit();
    }

    public int getLang() {
        // Language index defaults to 0 when never set.
        return pref.getInt("language", 0);
    }

    // Driver ID

    public void setDriverId(String driverId) {
        editor.putString("DRIVER_ID", driverId);
        editor.commit();
    }

    public String getDriverId() {
        return pref.getString("DRIVER_ID", "");
    }

    // Driver EMAIL

    public void setDriverEmailId(String driverEmailId) {
        editor.putString("DRIVER_EMAIL", driverEmailId);
        // apply, unlike commit, updates memory at once and writes to disk in the background, so a
        // process kill right after this call may lose the value.
        editor.apply();
    }

    public String getDriverEmailId() {
        return pref.getString("DRIVER_EMAIL", "");
    }

    // Driver Mobile

    public void setDriverPhone(String driverPhone) {
        editor.putString("DRIVER_MOB", driverPhone);
        editor.commit();
    }

    public String getDriverPhone() {
        return pref.getString("DRIVER_MOB", "");
    }

    // Vehicle ID

    public void setVehicleID(String vehicleID) {
        editor.putString("VEHICLE_ID", vehicleID);
        editor.commit();
    }

    public String getVehicleID() {
        return pref.getString("VEHICLE_ID", "");
    }

    // Driver Name

    public void setDriverName(String driverName) {
        editor.putString("DRIVER_NAME", driverName);
        editor.apply();
    }

    public String getDriverName() {
        return pref.getString("DRIVER_NAME", "");
    }

    // Driver  ProfilePic

    public void setDriverProfilePic(String driverProfilePic) {
        editor.putString("DRIVER_PROFILE_PIC", driverProfilePic);
        editor.apply();
    }

    public String getDriverProfilePic() {
        return pref.getString("DRIVER_PROFILE_PIC", "");
    }

    //MID
    public void setMID(int mid) {
        editor.putInt("MID", mid);
        editor.commit();
    }

    public int getMID() {
        // -1 signals that no MID has been stored.
        return pref.getInt("MID", -1);
    }

    public void setTypeImage(String typeImage) {
        editor.putString("TypeImage", typeImage);
        editor.apply();
    }

    public String getTypeImage() {
        return pref.getString("TypeImage", "");
    }

    public void setVehTypeId(String vehTypeId) {
        editor.putString("VEHICLE_TYPE", vehTypeId);
        editor.apply();
    }

    public String getVehTypeId() {
        return pref.getString("VEHICLE_TYPE", "");
    }

    public void setCityId(String cityId) {
        editor.putString("CityId", cityId);
        editor.commit();
    }

    public String getCityId() {
        return pref.getString("CityId", "");
    }


    public String getVehicleType() {
        return pref.getString("VehicleType", "");
    }

    public void setPresenceChannel(String data) {
        editor.putString("PRESENCE_CHANNEL", data);
        editor.apply();
    }

    public void setListenerChannel(String listenerChannel) {
        editor.putString("LISTENER_CHANNEL", listenerChannel);
        editor.apply();
    }

    public String getListenerChannel() {
        return pref.getString("LISTENER_CHANNEL", "");
    }

    public void setServerChannel(String channel) {
        editor.putString("SERVER_CHANNEL", channel);
        editor.apply();
    }

    public String getServerChannel() {
        return pref.getString("SERVER_CHANNEL", "");
    }

    public void setDriverChannel(String channel) {
        editor.putString("DRIVER_CHANNEL", channel);
        editor.apply();
    }

    public String getDriverChannel() {
        return pref.getString("DRIVER_CHANNEL", "");
    }

    public void setPUBKEY(String key) {
        editor.putString("PUBNUB", key);
        editor.apply();
    }

    public String getPUBKEY() {
        return pref.getString("PUBNUB", "");
    }

    public void setSUBKEY(String key) {
        editor.putString("SUBKEY", key);
        editor.apply();
    }

    public String getSUBKEY() {
        return pref.getString("SUBKEY", "");
    }

    public boolean getIsDriverOnJob() {
        // Defaults to true, unlike the other boolean flags here, so a fresh or cleared file
        // reports the driver as on the job.
        return pref.getBoolean("ON_THE_JOB", true);
    }

    public void setIsDriverOnJob(boolean isDriverOnJob) {
        editor.putBoolean("ON_THE_JOB", isDriverOnJob);
        editor.apply();
    }

    //Tracks whether the ride is started or not
    public void setIsOrderStarted(boolean isOrderStarted) {
        editor.putBoolean("IS_ORDER_STARTED", isOrderStarted);
        editor.apply();

    }

    //Tracks whether the home fragment is open
    public void setIsHomeFragmentisOpened(boolean isOpened) {
        editor.putBoolean("IS_HOME_FRAG_OPENED", isOpened);
        editor.apply();
    }


    //Set  Elapsed Time
    public void setElapsedTime(int time) {
        editor.putInt("ELAPSED_TIME", time);
        editor.commit();
    }

    //Get Elapsed Time
    public int getElapsedTime() {
        // -1 when no elapsed time has been saved, letting callers tell an unset value apart from
        // zero.
        return pref.getInt("ELAPSED_TIME", -1);
    }

    //Time recorded while paused
    public void setTimeWhile_Paused(String time) {
        editor.putString("TIMEWHILE_PAUSED", time);
        editor.commit();
    }

    public String getTimeWhile_Paused() {
        // Returns the text "-1", not a number, when nothing has been stored.
        return pref.getString("TIMEWHILE_PAUSED", "-1");
    }

    public void setBeginTime(String time) {
        editor.putString("BeginTime", time);
        editor.commit();
    }

    public void setDistance(String distance) {
        editor.putString("Distance", distance);
        editor.commit();
    }

    public double getDistance() {
        double doubleDistance = 0.0;
        // The read sits inside the try as well, but only a NumberFormatException is caught; like
        // the coordinate getters a malformed value yields 0.0, and here its stack trace is also
        // printed.
        try {
            String distance = pref.getString("Distance", "0.0");
            doubleDistance = Double.parseDouble(distance);
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
        return doubleDistance;
    }

    public void setDistanceInDouble(String distance) {
        editor.putString("DistanceDouble", distance);
        editor.commit();
    }

    public double getDistanceInDouble() {
        // Uses a separate key from getDistance, so setDistance and setDistanceInDouble do not
        // overwrite each other; unparsable text returns 0.0 silently.
        String temp = pref.getString("DistanceDouble", "0.0");
        double doubleValue = 0.0;
        try {
            doubleValue = Double.parseDouble(temp);
        } catch (NumberFormatException ex) {

        }
        return doubleValue;
    }

    public void setStartCalDistance(boolean isStartCal) {
        editor.putBoolean("StartCalDistance", isStartCal);
        editor.apply();
    }

    public void setIhavarrived(boolean isIhavarrived) {
        editor.putBoolean("isIhavarrived", isIhavarrived);
        editor.commit();
    }

    public void setjobId(String jobId) {
        editor.putString("jobId", jobId);
        editor.apply();
    }

    public void setLoginDetail(LoginResponseDetails loginObj) {
        // Serialises the whole object to JSON with a new Gson each call; a null argument is stored
        // as the JSON text null.
        editor.putString("LoginDetail", new Gson().toJson(loginObj));
        editor.apply();
    }

    public LoginResponseDetails getLoginDetail() {
        // Gson returns null for the empty default string, so this yields null when no login detail
        // was stored or after clearSharedPrefs.
        return new Gson().fromJson(pref.getString("LoginDetail", ""), LoginResponseDetails.class);
    }

    public void setBookingDetail(PubnubResponse bookingDetail) {
        // The key differs from the one used by setBookingDetails, so the PubnubResponse and the
        // AppointmentDetailData are kept side by side rather than replacing each other.
        editor.putString("pubnubResponse", new Gson().toJson(bookingDetail));
        editor.apply();
    }

    public PubnubResponse getBookingDetail() {
        // Returns null when nothing is stored under pubnubResponse, since the empty default parses
        // to null.
        return new Gson().fromJson(pref.getString("pubnubResponse", ""), PubnubResponse.class);
    }

    public void setRouteArray(String routeArr) {
        editor.putString("RouteArray", routeArr);
        editor.commit();
    }

    public String getRouteArray() {
        return pref.getString("RouteArray", "");
    }

    public void setPickUpRouteArray(String routeArr) {
        editor.putString("PickUpRouteArray", routeArr);
        editor.commit();
    }

    public String getPickUpRouteArray() {
        return pref.getString("PickUpRouteArray", "");
    }

    public void setArrivedRouteArray(String routeArr) {
        editor.putString("ArrivedRouteArray", routeArr);
        editor.commit();
    }

    public String getArrivedRouteArray() {
        return pref.getString("ArrivedRouteArray", "");
    }

    public void setDropAdr(String dropAdr) {
        editor.putString("DropAdr", dropAdr);
        editor.apply();
    }

    public String getDropAdr() {
        return pref.getString("DropAdr", "");
    }

    public void setDropLatPub(String dropLat) {
        editor.putString("DropLatPub", dropLat);
        editor.apply();
    }

    public String getDropLatPub() {
        return pref.getString("DropLatPub", "");
    }

    public void setDropLongPub(String dropLong) {

        editor.putString("DropLongPub", dropLong);
        editor.apply();
    }

    public String getDropLongPub() {
        return pref.getString("DropLongPub", "");
    }

    public void setDropLat(String dropLat) {
        editor.putString("DropLat", dropLat);
        editor.apply();
    }

    public String getDropLat() {
        return pref.getString("DropLat", "");
    }

    public void setDropLong(String dropLong) {
        editor.putString("DropLong", dropLong);
        editor.apply();
    }

    public String getDropLong() {
        return pref.getString("DropLong", "");
    }

    public void setInvoice(Invoice invoice) {
        // Stored under UpdateStatusPojo; getInvoice reads the same key.
        editor.putString("UpdateStatusPojo", new Gson().toJson(invoice));
        editor.apply();
    }

    public Invoice getInvoice() {
        // Null when no invoice has been stored, because Gson turns the empty default into null.
        return new Gson().fromJson(pref.getString("UpdateStatusPojo", ""), Invoice.class);
    }

    public void setBookingDetails(AppointmentDetailData bookingDetails) {
        editor.putString("AppointmentDetailData", new Gson().toJson(bookingDetails));
        editor.apply();
    }

    public AppointmentDetailData getBookingDetails() {
        // Null when no appointment detail has been stored.
        return new Gson().fromJson(pref.getString("AppointmentDetailData", ""), AppointmentDetailData.class);
    }

    public void setpickuptime(String time) {
        editor.putString("pickuptime", time);
        editor.apply();
    }

    public String getpickuptime() {
        return pref.getString("pickuptime", "");
    }

    public void setdropuptime(String time) {
        editor.putString("dropuptime", time);
        editor.apply();
    }

    public String getdropuptime() {
        return pref.getString("dropuptime", "");
    }

    /**
     * Writes the same key "SID" as setSID, which getSID reads.
     */
    public void setSid(String sid) {
        editor.putString("SID", sid);
        editor.apply();
    }

    public void setBid(String bid) {
        editor.putString("bid", bid);
        editor.apply();
    }

    public String getBid() {
        return pref.getString("bid", "");
    }

    public void setBid1(String bid) {
        editor.putString("Bid1", bid);
        editor.apply();
    }

    public String getBid1() {
        return pref.getString("Bid1", "");
    }

    public void setChn(String channel) {
        editor.putString("Chn1", channel);
        editor.apply();
    }

    public String getChn() {
        return pref.getString("Chn1", "");
    }

    public void setDt(String dateTime) {
        editor.putString("Dt1", dateTime);
        editor.apply();
    }

    public String getDt() {
        return pref.getString("Dt1", "");
    }

    public void setMinimumAmount(String amount) {
        editor.putString("minimumAmount", amount);
        editor.commit();
    }

    public void setSID(String sid) {
        editor.putString("SID", sid);
        // Writes the same SID key as setSid, but with commit, so this write is on disk before the
        // call returns while setSid's is applied asynchronously.
        editor.commit();
    }

    public String getSID() {
        // Defaults to the text "-1" when neither SID setter has run.
        return pref.getString("SID", "-1");
    }

    public String getApprAmount() {
        // The stored key is the literal text setApprAmount; the default is the text "0".
        return pref.getString("setApprAmount", "0");
    }

    public void setApprAmount(String amount) {
        editor.putString("setApprAmount", amount);
        editor.commit();
    }

    public int getAppointmentStatus() {
        // Defaults to status 4 when no status has been saved.
        return pref.getInt("status", 4);
    }

    public void setAppointmentStatus(int status) {
        editor.putInt("status", status);
        editor.apply();
    }

    public boolean getBeginJourney() {
        return pref.getBoolean("isBeginJourney", false);
    }

    public void setBeginJourney(boolean isBeginJourney) {
        editor.putBoolean("isBeginJourney", isBeginJourney);
        editor.commit();
    }

    public long getMinDistForRouteArray() {
        // Falls back to 20 when the key is absent.
        return pref.getLong("MinDistForRouteArray", 20);
    }

    public void setPubnubScheduleInterval(float interval) {
        editor.putFloat("interval", interval);
        editor.commit();
    }

    public float getPubnubScheduleInterval() {
        // An absent key gives 5000 from both reads, a stored 0 is replaced by 5000, and any other
        // stored value, such as 2500, is returned unchanged.
        if (pref.getFloat("interval", 5000) != 0.0)
            return pref.getFloat("interval", 5000);
        else
            return 5000.0f;
    }

    public boolean getIsPassengerDropped() {
        return pref.getBoolean("IsPassengerDropped", false);
    }

    public void setIsPassengerDropped(boolean isPassengerDropped) {
        editor.putBoolean("IsPassengerDropped", isPassengerDropped);
        editor.commit();
    }

    public void setBookingChannel(String channel) {
        editor.putString("booking_channel", channel);
        editor.commit();
    }

    public boolean isUserLogdIn() {
        // Uses the key held in IS_USER_LOGDING, defaulting to false.
        return pref.getBoolean(IS_USER_LOGDING, false);
    }

    public void setMinRadiusForPubnubPublish(long radius) {
        editor.putLong("MinRadiusForPubnubPublish", radius);
        editor.commit();
    }

    public long getMinRadiusForPubnubPublish() {
        // Defaults to 20 when no radius has been stored through the matching setter.
        return pref.getLong("MinRadiusForPubnubPublish", 20);
    }

    public void setmGetBookingApiLastBid(long lastBid) {
        editor.putLong("mGetBookingApiLastBid", lastBid);
        editor.commit();
    }

    public long getmGetBookingApiLastBid() {
        // -1 when no last booking id has been stored.
        return pref.getLong("mGetBookingApiLastBid", -1);
    }

    public void setNotificationMessage(String message) {
        editor.putString("MESSAGE", message);
        editor.commit();
    }

    public String getNotificationMessage() {
        return pref.getString("MESSAGE", "");
    }

    public void setPassengerChannel(String channel) {
        editor.putString("PASCHN", channel);
        editor.commit();
    }

    public String getPassengerChannel() {
        return pref.getString("PASCHN", "");
    }

    public void setDashBoardLink(String url) {
        editor.putString("DASHBOARD_URL", url);
        editor.commit();
    }

    public String getDashBoardLink() {
        return pref.getString("DASHBOARD_URL", "");
    }

    public void setCurrencyType(String s) {
        editor.putString("CURRENCY_TYPE", s);
        editor.commit();
    }

    public String getCurrencyType() {
        return pref.getString("CURRENCY_TYPE", "");
    }

    public void setCurrencySymbol(String s) {
        editor.putString("CURRENCY_SYMBOL", s);
        editor.commit();
    }

    public String getCurrencySymbol() {
        return pref.getString("CURRENCY_SYMBOL", "");
    }

    public void setDistanceType(String s) {
        editor.putString("DISTANCE_TYPE", s);
        editor.commit();
    }

    public String getDistanceType() {
        return pref.getString("DISTANCE_TYPE", "");
    }

    public void setDistanceDivider(float s) {
        editor.putFloat("DISTANCE_DIVIDER", s);
        editor.commit();
    }

    public float getDistanceDivider() {
        // Defaults to 1000.0f when no divider has been stored.
        return pref.getFloat("DISTANCE_DIVIDER", 1000.0f);
    }

    public void setRegURL(String s) {
        editor.putString("RegURL", s);
        editor.commit();
    }

    public String getRegURL() {
        return pref.getString("RegURL", "");
    }

    public void setDropLoc(String loc) {
        editor.putString("DropLoc", loc);
        editor.commit();
    }

    public String getDropLoc() {
        // Unlike most string getters here, the default is the visible text "-Not Set-" rather than
        // an empty string.
        return pref.getString("DropLoc", "-Not Set-");
    }

}
