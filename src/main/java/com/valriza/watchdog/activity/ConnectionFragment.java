/*
 * Lists the bonded Bluetooth devices whose name contains "BTSW-100" and marks the one whose
 * address equals BluetoothService.address. All setup runs in onActivityCreated: the views are
 * looked up, setupList creates the list, the adapter and the Bluetooth adapter, loadBondedDevices
 * fills the list, and a receiver for the DEVICE_UPDATE broadcast is registered on the activity's
 * base context. onDestroy stops any running discovery and unregisters that receiver from the same
 * context, so registration and removal pair across the fragment's life.
 */
package com.valriza.watchdog.activity;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockFragment;
import com.valriza.watchdog.R;
import com.valriza.watchdog.app.SettingsStore;
import com.valriza.watchdog.bt.BluetoothService;
import com.valriza.watchdog.util.Logger;

import java.util.ArrayList;
import java.util.Set;

public class ConnectionFragment extends SherlockFragment
{
	View rootView;

	/**
	 * Backing list for the adapter; loadBondedDevices clears and refills it in place, so the
	 * adapter keeps working on the same list object.
	 */
	ArrayList devices;
	MultiTypeListAdapter adapter;

	TextView emptyText;
	ListView deviceList;

	/**
	 * Base context of the host activity, set in onActivityCreated; the adapter is built with it,
	 * and the receiver is registered and unregistered on it.
	 */
	Context context = null;

	SettingsStore prefs;

	BluetoothAdapter bluetoothAdapter;

	AdapterView.OnItemClickListener itemClickListener = new DeviceItemClickListener(this);

	@Override
	public void onAttach(Activity activity)
	{
		super.onAttach(activity);
		Log.d("ConnectionFragment", "onAttach");
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		Log.d("ConnectionFragment", "onCreate");
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		Log.d("ConnectionFragment", "onCreateView");
		rootView = inflater.inflate(R.layout.connection_list, container, false);

		return rootView;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState)
	{
		Log.d("ConnectionFragment", "onViewCreated");
		super.onViewCreated(view, savedInstanceState);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState)
	{

		super.onActivityCreated(savedInstanceState);
		Log.d("ConnectionFragment", "onActivityCreated");
		emptyText = (TextView) rootView.findViewById(R.id.txtNoDevice);
		deviceList = (ListView) rootView.findViewById(R.id.conn_list);

		this.context = getActivity().getBaseContext();

		prefs = new SettingsStore(context);

		emptyText.setVisibility(View.GONE);

		// setupList must run before loadBondedDevices, because it creates devices and adapter and
		// sets bluetoothAdapter, and loadBondedDevices reads all three.
		setupList();

		loadBondedDevices();

		IntentFilter filter = new IntentFilter();
		filter.addAction("com.valriza.watchdog.DEVICE_UPDATE");

		context.registerReceiver(receiver, filter);
	}

	@Override
	public void onStart()
	{
		super.onStart();
		Log.d("ConnectionFragment", "onStart");
	}

	@Override
	public void onResume()
	{
		super.onResume();
		Log.d("ConnectionFragment", "onResume");
	}

	@Override
	public void onPause()
	{
		super.onPause();
		Log.e("ConnectionFragment", "onPause");
	}

	@Override
	public void onStop()
	{
		super.onStop();
		Log.d("ConnectionFragment", "onStop");
	}

	@Override
	public void onDestroyView()
	{
		super.onDestroyView();
		Log.e("ConnectionFragment", "onDestroyView");
	}

	@Override
	public void onDestroy()
	{
		Log.e("ConnectionFragment", "onDestroy");

		// bluetoothAdapter is the one fetched in setupList during onActivityCreated.
		if (bluetoothAdapter.isDiscovering())
		{
			bluetoothAdapter.cancelDiscovery();
			Logger.debug("ConnectionFragment", "deviceactivity onDestroy discovering is canceled");
		}

		// Must be the same context used for registerReceiver in onActivityCreated, or the
		// unregister call will not match the registration.
		context.unregisterReceiver(receiver);

		super.onDestroy();
	}

	@Override
	public void onDetach()
	{
		super.onDetach();
		Log.d("ConnectionFragment", "onDetach");
	}

	/**
	 * The list and the adapter are created only when missing, so a second call keeps the same
	 * objects; the default Bluetooth adapter is fetched again on every call.
	 */
	public void setupList()
	{
		if (devices == null)
		{
			devices = new ArrayList();
		}

		if (adapter == null)
		{
			adapter = new MultiTypeListAdapter(context, devices);
		}

		bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();

		deviceList.setOnItemClickListener(itemClickListener);
	}

	/**
	 * Rebuilds devices from the bonded set, keeping only devices whose name contains the filter
	 * string, each as a type 4 entry. The device whose address equals BluetoothService.address
	 * gets device_connected when getState() returns 3 and device_selected otherwise; every other
	 * kept device gets icon 0. With no stored address, no device is marked.
	 */
	final void loadBondedDevices()
	{
		Set<BluetoothDevice> pairedDevices = bluetoothAdapter.getBondedDevices();

		int deviceCnt = 0;
		devices.clear();

		if (pairedDevices.size() > 0)
		{
			// Reassigned for every kept device below, so this starting value is never read.
			boolean isRegDevice = true;
			for (BluetoothDevice device : pairedDevices)
			{
				if (device.getName() != null && device.getName().contains("BTSW-100"))
				{
					if (BluetoothService.address != null)
					{
						if (BluetoothService.address.contentEquals(device.getAddress()))
						{
							isRegDevice = true;
						}
						else
						{
							isRegDevice = false;
						}
					}
					else
					{
						isRegDevice = false;
					}

					if (isRegDevice)
					{
						// Example: state 3 selects the connected icon; any other state gives the
						// selected icon.
						boolean isConnected = (BluetoothService.getState() == 3) ? true : false;
						int iconRes = isConnected ? R.drawable.device_connected : R.drawable.device_selected;
						devices.add(new AppEntry(4, iconRes, device.getName(), device.getAddress(), true));
					}
					else
					{
						devices.add(new AppEntry(4, 0, device.getName(), device.getAddress(), true));
					}

					deviceCnt++;
				}
			}
		}

		// Example: two bonded devices, neither name matching, leave deviceCnt at 0, so the empty
		// text shows and the list is hidden (INVISIBLE keeps its layout space). The adapter is
		// attached only when at least one entry exists.
		if (deviceCnt == 0)
		{
			emptyText.setVisibility(View.VISIBLE);
			deviceList.setVisibility(View.INVISIBLE);
		}
		else
		{
			emptyText.setVisibility(View.GONE);
			deviceList.setVisibility(View.VISIBLE);
			deviceList.setAdapter(adapter);
		}
	}

	/**
	 * Created with the fragment, so the same instance goes to registerReceiver and
	 * unregisterReceiver.
	 */
	private final BroadcastReceiver receiver = new DeviceUpdateReceiver(this);
}
