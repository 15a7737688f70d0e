package com.baidu.location;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Stand-in for Baidu's location client (a location device service no registry serves): from start
 * until stop it reports Android's last known location every scan span, with the address
 * android.location.Geocoder finds for it. Without a known location it reports nothing.
 */
public class LocationClient {

	private final Context context;
	private final Handler handler = new Handler(Looper.getMainLooper());
	private final List<BDLocationListener> listeners = new ArrayList<BDLocationListener>();
	private LocationClientOption option = new LocationClientOption();
	private boolean started;

	public LocationClient(Context context) {
		this.context = context.getApplicationContext();
	}

	public void registerLocationListener(BDLocationListener listener) {
		listeners.add(listener);
	}

	public void setLocOption(LocationClientOption option) {
		this.option = option;
	}

	public void start() {
		started = true;
		handler.post(locate);
	}

	public void stop() {
		started = false;
		handler.removeCallbacks(locate);
	}

	private final Runnable locate = new Runnable() {
		@Override
		public void run() {
			// Only the providers' cached last known fixes are read and no update is ever
			// requested, so the same fix can repeat every span; Baidu's client locates afresh
			// through its network and GPS positioning.
			final Location last = lastKnown();
			if (last != null) {
				// the geocoder may ask a server: off the main thread
				new Thread() {
					@Override
					public void run() {
						final BDLocation location = new BDLocation(option.needAddress ? address(last) : null);
						handler.post(new Runnable() {
							@Override
							public void run() {
								for (BDLocationListener listener : new ArrayList<BDLocationListener>(listeners)) {
									if (started) {
										listener.onReceiveLocation(location);
									}
								}
							}
						});
					}
				}.start();
			}
			if (started && option.scanSpan >= 1000) {
				handler.postDelayed(this, option.scanSpan);
			}
		}
	};

	/** the newest last known location of the enabled providers (GPS only when asked for) */
	private Location lastKnown() {
		LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		Location best = null;
		try {
			for (String provider : manager.getProviders(true)) {
				Location l = LocationManager.GPS_PROVIDER.equals(provider) && !option.openGps ? null
						: manager.getLastKnownLocation(provider);
				if (l != null && (best == null || l.getTime() > best.getTime())) {
					best = l;
				}
			}
		} catch (SecurityException e) {
			// no location permission: no fix
		}
		return best;
	}

	private String address(Location l) {
		try {
			List<Address> found = new Geocoder(context, Locale.CHINA).getFromLocation(l.getLatitude(), l.getLongitude(), 1);
			if (found == null || found.isEmpty()) {
				return null;
			}
			Address a = found.get(0);
			StringBuilder sb = new StringBuilder();
			for (int i = 0; i <= a.getMaxAddressLineIndex(); i++) {
				sb.append(a.getAddressLine(i));
			}
			return sb.toString();
		} catch (Exception e) {
			return null;
		}
	}
}
