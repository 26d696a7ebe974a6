package com.renvaro.business;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.location.GpsSatellite;
import android.location.GpsStatus;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.IBinder;

import com.renvaro.android.app.AppContext;
import com.renvaro.business.auth.AuthSession;
import com.renvaro.business.auth.CredentialsManager;
import com.renvaro.business.settings.Settings;
import com.renvaro.exceptions.ServiceUnavailableException;
import com.renvaro.logging.AppLog;
import com.renvaro.services.gps.GpsService;
import com.renvaro.services.gps.OperativeGpsCoordinate;
import com.renvaro.services.logging.LogLevel;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.net.MalformedURLException;
import java.net.URL;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class LocationTrackerService extends Service implements GpsStatus.Listener, LocationListener
{

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras)
    {

    }

    @Override
    public void onGpsStatusChanged(int event) {

    }

    private int pollFrequency = 5;
    private int batchSize = 30;
    private boolean tracking;
    private LocationManager locationManager;
    private boolean gpsAvailable;
    private boolean gpsEnabled;
    private OperativeGpsCoordinate lastLocation;

    @Override
    public int onStartCommand(Intent intent, int flags, int startId)
    {
        // store extra data passed in when connecting intent
        AppLog.log(LogLevel.Trace, "Starting LocationTrackerService");
        if (intent != null)
        {
            if (intent.getStringExtra("GPSPollFrequency") != null && !intent.getStringExtra("GPSPollFrequency").equals(""))
            {
                int tempPollFrequency;
                tempPollFrequency = Integer.parseInt(intent.getStringExtra("GPSPollFrequency"));

                // ensure value is > 0 and <= 5
                if (tempPollFrequency > 0 && tempPollFrequency <= 5)
                {
                    pollFrequency = tempPollFrequency;
                }

                //update setting in shared storage to the value used by the service
                Settings.getInstance().setInt("GPSPollFrequency", pollFrequency);
            }
            if (intent.getStringExtra("GPSBatchSize") != null && !intent.getStringExtra("GPSBatchSize").equals(""))
            {
                batchSize = Integer.parseInt(intent.getStringExtra("GPSBatchSize"));

                //update setting in shared storage to the value used by the service
                Settings.getInstance().setInt("GPSBatchSize", batchSize);
            }
        }
        else
        {
            pollFrequency = Settings.getInstance().getInt2("GPSPollFrequency", pollFrequency);
            batchSize = Settings.getInstance().getInt2("GPSBatchSize", batchSize);
        }

        // check for GPS hardware
        PackageManager packageManager = AppContext.getContext().getPackageManager();
        gpsAvailable = packageManager.hasSystemFeature(PackageManager.FEATURE_LOCATION_GPS);

        // attempt to subscribe to location changes from network provider
        try
        {
            getLocationManager().requestLocationUpdates(LocationManager.NETWORK_PROVIDER, pollFrequency * 60000, 0, this);
        } catch (java.lang.IllegalArgumentException ex)
        {
            AppLog.log(LogLevel.Trace, "Network provider not available on device");
        }

        if (gpsAvailable)
        {
            // subscribe to location changes
            getLocationManager().requestLocationUpdates(LocationManager.GPS_PROVIDER, pollFrequency * 60000, 0, this);

            // add a listener to monitor for gps status changed events
            getLocationManager().addGpsStatusListener(this);

            // set the initial gps enabled state based on gps provider
            gpsEnabled = getLocationManager().isProviderEnabled(LocationManager.GPS_PROVIDER);
        }

        // register for ui update event
        IntentFilter updateIntentFilter = new IntentFilter();
        updateIntentFilter.addAction("com.renvaro.business.LocationTrackerService.UPDATE_ATTRIBUTES");
        registerReceiver(updateReceiver, updateIntentFilter);

        startProcessingThread();

        return START_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onDestroy()
    {
        getLocationManager().removeUpdates(this);
        getLocationManager().removeGpsStatusListener(this);
        unregisterReceiver(updateReceiver);
        tracking = false;
    }

    private LocationManager getLocationManager()
    {
        if (locationManager == null)
        {
            locationManager = (LocationManager) AppContext.getContext().getSystemService(Context.LOCATION_SERVICE);
        }

        return locationManager;
    }

    @Override
    public void onLocationChanged(Location location)
    {
        if ((gpsEnabled && location.getProvider().equals(LocationManager.GPS_PROVIDER)) || (!gpsEnabled && location.getProvider().equals(LocationManager.NETWORK_PROVIDER)))
        {
            // get accurate latitude and longitude based on the provider used
            DecimalFormat decimalFormat = createDecimalFormat("0.000000");
            String latitudeDecimalDegrees = decimalFormat.format(location.getLatitude());
            String longitudeDecimalDegrees = decimalFormat.format(location.getLongitude());

            // get latitude and longitude in sexagesimal degrees
            String latitudeSexagesimalDegrees = formatCoordinate(location.getLatitude(), true);
            String longitudeSexagesimalDegrees = formatCoordinate(location.getLongitude(), false);

            // get position change information (speed is in metres/second)
            decimalFormat = createDecimalFormat("0.0");
            String GPSSpeed = decimalFormat.format(location.getSpeed() * 2.2369);

            String GPSSatelliteCount = "0";
            if (location.getProvider().equals("gps"))
            {
                int i = 0;
                for (GpsSatellite satellite : getLocationManager().getGpsStatus(null).getSatellites())
                {
                    if (satellite.usedInFix())
                    {
                        i++;
                    }
                }

                // get the number of satellites used in the fix
                GPSSatelliteCount = String.valueOf(i);
            }

            String PositionChangedAt = new org.joda.time.DateTime(location.getTime()).toString("yyyy/MM/dd HH:mm:ss");
            String AccuracyMetres = decimalFormat.format(location.getAccuracy());

            // if there is no gps hardware on this device it cannot be available
            String GPSAvailable = String.valueOf(gpsAvailable);

            // GPSEnabledByUser is true when the gps provider is enabled
            String GPSEnabledByUser = String.valueOf(gpsEnabled);


            AppLog.log(LogLevel.Trace, "**** LOCATION CHANGED (" + location.getProvider() + ") ****  GPSLatitudeDecimalDegrees: " + latitudeDecimalDegrees + "  GPSLongitudeDecimalDegrees: " + longitudeDecimalDegrees + "  GPSLatitude: " + latitudeSexagesimalDegrees + "  GPSLongitude: " + longitudeSexagesimalDegrees + "  GPSSpeed: " + GPSSpeed + "  GPSSatelliteCount: " + GPSSatelliteCount + "  PositionChangedAt: " + PositionChangedAt + "  AccuracyMetres: " + AccuracyMetres + "  GPSAvailable: " + GPSAvailable + "  GPSEnabledByUser: " + GPSEnabledByUser);

            //  Update the configuration attributes.
            AuthSession user = CredentialsManager.getInstance().getCurrentCredentials();
            if (user != null)
            {
                SharedStorage.Instance.setValue("GPSLatitudeDecimalDegrees", latitudeDecimalDegrees);
                SharedStorage.Instance.setValue("GPSLongitudeDecimalDegrees", longitudeDecimalDegrees);
                SharedStorage.Instance.setValue("GPSLatitude", latitudeSexagesimalDegrees);
                SharedStorage.Instance.setValue("GPSLongitude", longitudeSexagesimalDegrees);
                SharedStorage.Instance.setValue("GPSSpeed", GPSSpeed);
                SharedStorage.Instance.setValue("GPSSatelliteCount", GPSSatelliteCount);
                SharedStorage.Instance.setValue("PositionChangedAt", PositionChangedAt);
                SharedStorage.Instance.setValue("AccuracyMetres", AccuracyMetres);
                SharedStorage.Instance.setValue("GPSAvailable", GPSAvailable);
                SharedStorage.Instance.setValue("GPSEnabledByUser", GPSEnabledByUser);


                OperativeGpsCoordinate gpsCoordinates = new OperativeGpsCoordinate();
                gpsCoordinates.setLatitude(Double.parseDouble(latitudeDecimalDegrees));
                gpsCoordinates.setLatitudeText(latitudeSexagesimalDegrees);
                gpsCoordinates.setLongitude(Double.parseDouble(longitudeDecimalDegrees));
                gpsCoordinates.setLongitudeText(longitudeSexagesimalDegrees);
                gpsCoordinates.setSpeed(Double.parseDouble(GPSSpeed));
                gpsCoordinates.setAccuracy(Integer.parseInt(GPSSatelliteCount));
                gpsCoordinates.setDateTimeStamp(new org.joda.time.DateTime(location.getTime()));
                gpsCoordinates.setOperativeName(user.getName());

                lastLocation = gpsCoordinates;
            }
        }
    }

    private String formatCoordinate(double dCoord, boolean isLatitude) {

        String cardinal;
        if (dCoord < 0) {
            //  If we are here, then the coordinate is south if latitude, or west if longitude.
            cardinal = isLatitude ? "S" : "W";

            //  Make the number positive.
            dCoord *= -1;
        } else {
            //  If we are here, then the coordinate is north if latitude, or east if longitude.
            cardinal = isLatitude ? "N" : "E";
        }

        int degrees = (int) dCoord;
        int minutes = (int) ((dCoord % 1) * 60.0);

        DecimalFormat decimalFormat = createDecimalFormat("00.0000");
        String seconds = decimalFormat.format((((dCoord % 1) * 60.0) % 1) * 60.0);

        return String.format(Locale.getDefault(), isLatitude ? "%02d" : "%03d", degrees) + (char) 176 + String.format(Locale.getDefault(), "%02d", minutes) + "'" + seconds + (char) 34 + cardinal;
    }

    @Override
    public void onProviderDisabled(String provider)
    {
        if (provider.equals(LocationManager.GPS_PROVIDER))
        {
            AppLog.log(LogLevel.Trace, "LocationTrackerService using network provider");
            gpsEnabled = false;
        }
    }

    @Override
    public void onProviderEnabled(String provider)
    {
        if (provider.equals(LocationManager.GPS_PROVIDER))
        {
            AppLog.log(LogLevel.Trace, "LocationTrackerService using GPS provider");
            gpsEnabled = true;
        }
    }

    private void startProcessingThread()
    {
        // create a new thread to start the agent
        tracking = true;
        Thread t = new Thread(new Runnable()
        {
            public void run()
            {
                while (tracking)
                {
                    if (batchSize > 0)
                    {
                        // send the stored records if there are any
                        try
                        {
                            List<OperativeGpsCoordinate> records = readStoredRecords();

                            // if no data loaded from file create a new list
                            if (records.size() <= 0)
                            {
                                records = new ArrayList<OperativeGpsCoordinate>();

                                // add the last known location to the cache
                                if (lastLocation != null)
                                {
                                    records.add(lastLocation);
                                }
                            }
                            else
                            {
                                // check the the last location isn't a duplicate
                                if (lastLocation != null && !lastLocation.getDateTimeStamp().isEqual(records.get(records.size() - 1).getDateTimeStamp()))
                                {
                                    // add the last known location to the cache
                                    records.add(lastLocation);
                                }
                            }

                            if (records.size() >= batchSize && RemoteConnectionState.getInstance().getConnectionState().ordinal() >= ConnectionState.Online.ordinal())
                            {
                                sendRecords(records);
                                records.clear();
                            }

                            saveRecords(records);
                        }
                        catch (Exception ex)
                        {
                            AppLog.logError(ex, "GPS plugin: Error during scheduled processing.");
                        }
                    }

                    // sleep the thread for the frequency period of the job
                    try
                    {
                        Thread.sleep(pollFrequency * 60000);
                    }
                    catch (InterruptedException ignored)
                    {
                    }

                }
            }
        });
        t.start();
    }

    private final BroadcastReceiver updateReceiver = new BroadcastReceiver()
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            if (intent.getAction().equals("com.renvaro.business.LocationTrackerService.UPDATE_ATTRIBUTES"))
            {
                if (intent.getStringExtra("GPSPollFrequency") != null && !intent.getStringExtra("GPSPollFrequency").equals(""))
                {
                    int tempPollFrequency;
                    tempPollFrequency = Integer.parseInt(intent.getStringExtra("GPSPollFrequency"));

                    // ensure value is > 0 and <= 5
                    if (tempPollFrequency > 0 && tempPollFrequency <= 5)
                    {
                        pollFrequency = tempPollFrequency;
                    }

                    //update setting in shared storage to the value used by the service
                    Settings.getInstance().setInt("GPSPollFrequency", pollFrequency);
                }
                if (intent.getStringExtra("GPSBatchSize") != null && !intent.getStringExtra("GPSBatchSize").equals(""))
                {
                    batchSize = Integer.parseInt(intent.getStringExtra("GPSBatchSize"));

                    //update setting in shared storage to the value used by the service
                    Settings.getInstance().setInt("GPSBatchSize", batchSize);
                }

                AppLog.log(LogLevel.Trace, "Updating LocationTrackerService: GPSPollFrequency = " + pollFrequency + " GPSBatchSize = " + batchSize);

                // cancel location updates
                getLocationManager().removeUpdates(LocationTrackerService.this);

                // subscribe to location changes
                try
                {
                    getLocationManager().requestLocationUpdates(LocationManager.NETWORK_PROVIDER, pollFrequency * 60000 - 30000, 0, LocationTrackerService.this);
                } catch (java.lang.IllegalArgumentException ignored)
                {
                }

                try
                {
                    getLocationManager().requestLocationUpdates(LocationManager.GPS_PROVIDER, pollFrequency * 60000 - 30000, 0, LocationTrackerService.this);
                } catch (java.lang.IllegalArgumentException ignored)
                {
                }
            }
        }
    };

    private List<OperativeGpsCoordinate> readStoredRecords()
    {
        // create a list to store the loaded data
        List<OperativeGpsCoordinate> records = new ArrayList<OperativeGpsCoordinate>();

        // check if the deserialisation is required
        File serialisedFile = new File(AppContext.getDataDirectory(), "GPSPluginData.xml");

        if (serialisedFile.exists())
        {
            // load the records from file
            try
            {
                BufferedReader reader = new BufferedReader(new FileReader(serialisedFile));

                //  Read the file, one record per line.
                String entry = reader.readLine();
                while (entry != null)
                {
                    // create a new record
                    OperativeGpsCoordinate coordinates = new OperativeGpsCoordinate();

                    // parse the entry into the coordinates serialisation
                    coordinates.fromXml(entry);
                    records.add(coordinates);

                    entry = reader.readLine();
                }

                //  Release the file reader.
                reader.close();

            } catch (Exception e)
            {
                // the stored data could not be read, so it is discarded
                AppLog.log(LogLevel.Warning, "GPS plugin: The serialised data was invalid and will be deleted.");

                // delete the invalid file
                try
                {
                    if (serialisedFile.exists())
                    {
                        serialisedFile.delete();
                    }
                } catch (Exception ignored)
                {

                }
            }
        }

        return records;
    }

    private void saveRecords(List<OperativeGpsCoordinate> records)
    {
        BufferedWriter writer;
        try
        {
            writer = new BufferedWriter(new FileWriter(new File(AppContext.getDataDirectory(), "GPSPluginData.xml"), false));

            for (OperativeGpsCoordinate record : records)
            {
                writer.append(record.toXml());
                writer.newLine();
            }

            // flush and close the writer
            writer.flush();
            writer.close();
        }
        catch (Exception ex)
        {
            AppLog.logError(ex, String.format("GPS plugin: An error occurred while saving the batch of GPS data and %d item(s) were lost.", records.size()));
        }
    }

    private void sendRecords(List<OperativeGpsCoordinate> records) throws RequestedServiceNotAvailableException, ServiceUnavailableException, MalformedURLException
    {
        AppLog.log(LogLevel.Trace, "GPS plugin: sending GPS data");
        URL url = new URL(ServiceLocator.Instance.requestService("GPS"));
        AuthSession credentials = CredentialsManager.getInstance().getCurrentCredentials();
        GpsService gpsService = new GpsService(url, Settings.Defaults.isKeepAliveHttps(), credentials.getName(), credentials.getAuthToken());

        gpsService.insertOperativesCoordinates(records);
        AppLog.log(LogLevel.Trace, "GPS plugin: sent GPS data");
    }

    private static DecimalFormat createDecimalFormat(String format)
    {
        return new DecimalFormat(format, new DecimalFormatSymbols(Locale.ENGLISH));
    }
}
