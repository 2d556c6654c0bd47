/*
 * Keeps scanned devices for a RecyclerView, one row per MAC address, each shown in the platform's
 * two-line list item with the name above and the MAC plus a proximity index below. addDevice
 * replaces the row of a device whose address is already listed and appends any new one; clear
 * empties the list. Row taps go to the listener passed to the constructor. As with any
 * RecyclerView adapter, the list and its notify calls must only be changed on the UI thread.
 */
package com.telvorix.oxynotte.scan;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.caltenex.ble.scan.bean.CRPScanDevice;
import com.telvorix.oxynotte.R;

import java.util.ArrayList;
import java.util.List;

public class ScanResultsAdapter extends RecyclerView.Adapter<ScanResultsAdapter.DeviceViewHolder> {

    public interface OnDeviceClickListener { void onDeviceClick(CRPScanDevice device); }

    /**
     * Rows stay in the order each address was first seen, and a later update keeps its position.
     */
    private final List<CRPScanDevice> deviceList = new ArrayList<>();
    private final OnDeviceClickListener listener;

    public ScanResultsAdapter(OnDeviceClickListener listener) {
        this.listener = listener;
    }

    public void addDevice(CRPScanDevice device) {
        if (device == null || device.getDevice() == null) return;
        for (int i = 0; i < deviceList.size(); i++) {
            // Matching on the address means repeated advertisements only refresh the RSSI rather
            // than adding duplicate rows.
            if (deviceList.get(i).getDevice().getAddress().equals(device.getDevice().getAddress())) {
                deviceList.set(i, device);
                notifyItemChanged(i);
                return;
            }
        }
        deviceList.add(device);
        notifyItemInserted(deviceList.size() - 1);
    }

    public void clear() {
        deviceList.clear();
        // A full notify is used because every row disappears at once.
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public DeviceViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(android.R.layout.simple_list_item_2, parent, false);
        return new DeviceViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull DeviceViewHolder holder, int position) {
        CRPScanDevice device = deviceList.get(position);
        String name = device.getDevice().getName();
        String mac = device.getDevice().getAddress();
        int rssi = device.getRssi();

        // Indice radar dall'RSSI: da -40 a -98 dBm scala lineare da 1 a 99; fuori intervallo vale 1.
        int percent;
        if (rssi < -98) percent = 1;
        else if (rssi > -40) percent = 1;
        else {
            // Worked example: rssi -69 gives (-40 + 69) / 58 = 0.5, then round(1 + 49) = 50; -40
            // gives 1 and -98 gives 99, so a weaker signal yields a higher index.
            double normalized = (-40.0 - rssi) / (-40.0 + 98.0);
            percent = (int) Math.round(1 + (normalized * 98));
            percent = Math.max(1, Math.min(99, percent));
        }

        // An unnamed or empty-named device is labelled "R100".
        holder.nameText.setText((name != null && !name.isEmpty()) ? name : "R100");

        // Usa la risorsa localizzata per l'indicatore di prossimità
        holder.macText.setText(mac + " | " + holder.itemView.getContext().getString(R.string.radar_value, percent));
        // The click handler captures the device bound at this position, and taps are ignored when
        // no listener was given.
        holder.itemView.setOnClickListener(v -> { if (listener != null) listener.onDeviceClick(device); });
    }

    @Override
    public int getItemCount() { return deviceList.size(); }

    static class DeviceViewHolder extends RecyclerView.ViewHolder {
        TextView nameText, macText;
        public DeviceViewHolder(@NonNull View itemView) {
            super(itemView);
            nameText = itemView.findViewById(android.R.id.text1);
            macText = itemView.findViewById(android.R.id.text2);
        }
    }
}
