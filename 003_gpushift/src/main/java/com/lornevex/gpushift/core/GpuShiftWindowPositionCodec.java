/*
 * Converts a map of window positions to and from one string of entries joined by ";". Each entry
 * is "id=x,y" or "id=x,y,w,h". parse never throws on bad input: it skips malformed entries and
 * keeps them in insertion order through a LinkedHashMap, and a later entry with the same id
 * overwrites an earlier one. encode sorts by key for stable output and strips separator characters
 * from ids, so its output parses back into the same positions.
 */
package com.lornevex.gpushift.core;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.StringJoiner;

public final class GpuShiftWindowPositionCodec {
    private GpuShiftWindowPositionCodec() {
    }

    public static Map<String, GpuShiftWindowPosition> parse(String value) {
        Map<String, GpuShiftWindowPosition> positions = new LinkedHashMap<>();
        if (value == null || value.isBlank()) {
            return positions;
        }
        String[] entries = value.split(";");
        for (String entry : entries) {
            // The limit of 2 splits only at the first "=", so any later "=" stays in the value and
            // then fails to parse as a number.
            String[] pair = entry.split("=", 2);
            if (pair.length != 2 || pair[0].isBlank()) {
                continue;
            }
            String[] parts = pair[1].split(",");
            // "hud=10,20" is kept without a size and "hud=10,20,300,40" is kept with one;
            // "hud=10,20,300" has three parts and is skipped.
            if (parts.length != 2 && parts.length != 4) {
                continue;
            }
            try {
                // Ids are trimmed on parse, so " hud" and "hud" collide and the later entry wins.
                String id = sanitizeId(pair[0]);
                int x = Integer.parseInt(parts[0].trim());
                int y = Integer.parseInt(parts[1].trim());
                if (parts.length == 4) {
                    positions.put(id, new GpuShiftWindowPosition(id, x, y,
                            Integer.parseInt(parts[2].trim()),
                            Integer.parseInt(parts[3].trim())));
                } else {
                    positions.put(id, new GpuShiftWindowPosition(id, x, y));
                }
            } catch (NumberFormatException ignored) {
            }
        }
        return positions;
    }

    public static String encode(Map<String, GpuShiftWindowPosition> positions) {
        if (positions == null || positions.isEmpty()) {
            return "";
        }
        StringJoiner joiner = new StringJoiner(";");
        // Entries with a null key or null value are dropped; sorting uses the raw keys before they
        // are sanitised.
        positions.entrySet().stream()
                .filter(entry -> entry.getKey() != null && entry.getValue() != null)
                .sorted(Map.Entry.comparingByKey())
                .forEach(entry -> {
                    String id = sanitizeId(entry.getKey());
                    GpuShiftWindowPosition position = entry.getValue();
                    String value = id + "=" + position.x() + "," + position.y();
                    // hasSize() chooses between the two-number and four-number forms, the only two
                    // forms parse accepts.
                    if (position.hasSize()) {
                        value = value + "," + position.width() + "," + position.height();
                    }
                    joiner.add(value);
                });
        return joiner.toString();
    }

    private static String sanitizeId(String id) {
        // Removes the three separator characters so ids cannot split entries; for example, "a;b=c"
        // becomes "abc". A null id becomes "".
        return id == null ? "" : id.trim().replace(";", "").replace("=", "").replace(",", "");
    }
}
