/*
 * Immutable holder of a display name, a device id, a nullable channel id and a map-object type;
 * toString renders it as {name, TYPE}.
 */
package ru.evvetro.cms.map.device.ctrl;

import ru.evvetro.cms.core.data.persistence.DeviceMapObject;

public class MapDndEntity {
    private final String name;
    private final int deviceId;
    /**
     * Boxed so it can be null, unlike deviceId.
     */
    private final Integer channelId;
    private final DeviceMapObject.Type type;

    public MapDndEntity(String name, int deviceId, Integer channelId, DeviceMapObject.Type type) {
        this.name = name;
        this.deviceId = deviceId;
        this.channelId = channelId;
        this.type = type;
    }

    public String getName() {
        return name;
    }

    public int getDeviceId() {
        return deviceId;
    }

    public Integer getChannelId() {
        return channelId;
    }

    public DeviceMapObject.Type getType() {
        return type;
    }
    
    @Override
    public String toString() {
        // Calls type.name(), so a null type throws a NullPointerException here.
        return new StringBuilder("{").append(name)
                .append(", ").append(type.name()).append("}").toString();
    }
}
