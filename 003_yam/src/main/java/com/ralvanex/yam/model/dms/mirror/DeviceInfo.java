package com.ralvanex.yam.model.dms.mirror;

import java.io.IOException;
import java.io.Serializable;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.InterfaceAddress;
import java.net.NetworkInterface;
import java.util.Collections;

import lombok.AllArgsConstructor;
import lombok.Getter;
import lombok.ToString;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The machine and OS account a client runs on; the server finds the client's mirrors by it.
 */
@Getter
@ToString
@AllArgsConstructor
public class DeviceInfo implements Serializable {

    private static final Logger log = LoggerFactory.getLogger(DeviceInfo.class);

    static final long serialVersionUID = 1L;

    /**
     * What Linux reports for an interface without a hardware address (the loopback).
     */
    private static final String NO_MAC = "00-00-00-00-00-00";

    private final String hostName;
    private final String ipAddress;
    private final String macAddress;
    private final String broadcastAddress;
    private final String osUserName;
    private final String osUserHome;

    /**
     * This machine: its host name, and the IPv4 address, MAC and broadcast address of the first
     * network interface that is up (the loopback only when there is no other).
     */
    public static DeviceInfo localDevice() throws IOException {
        String hostName = InetAddress.getLocalHost().getHostName();
        InterfaceAddress found = null;
        NetworkInterface foundNi = null;
        for (NetworkInterface ni : Collections.list(NetworkInterface.getNetworkInterfaces())) {
            if (!ni.isUp()) {
                continue;
            }
            for (InterfaceAddress ia : ni.getInterfaceAddresses()) {
                if (ia.getAddress() instanceof Inet4Address && (found == null || (foundNi.isLoopback() && !ni.isLoopback()))) {
                    found = ia;
                    foundNi = ni;
                }
            }
        }
        String ip = null;
        String mac = null;
        String broadcast = null;
        if (found != null) {
            ip = found.getAddress().getHostAddress();
            broadcast = found.getBroadcast() != null ? found.getBroadcast().getHostAddress() : null;
            mac = formatMac(foundNi.getHardwareAddress());
        }
        DeviceInfo di = new DeviceInfo(hostName, ip, mac, broadcast, System.getProperty("user.name"), System.getProperty("user.home"));
        log.debug("Local device: {}", di);
        return di;
    }

    private static String formatMac(byte[] mac) {
        if (mac == null || mac.length == 0) {
            return NO_MAC;
        }
        StringBuilder sb = new StringBuilder();
        for (byte b : mac) {
            if (sb.length() > 0) {
                sb.append('-');
            }
            sb.append(String.format("%02X", b));
        }
        return sb.toString();
    }
}
