/*
 * Tests the text codec for window positions. Each entry is id=x,y or id=x,y,width,height, and
 * entries are joined by semicolons. parse builds a map keyed by id, and encode writes a map back
 * as text.
 */
package com.lornevex.gpushift.core;

import org.junit.jupiter.api.Test;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import static org.junit.jupiter.api.Assertions.*;

class GpuShiftWindowPositionCodecTest {
    @Test
    void positionsRoundTripWithAndWithoutSize() {
        String encoded = "benchmark=10,20,300,200;overlay=-5,7";
        Map<String, GpuShiftWindowPosition> positions = GpuShiftWindowPositionCodec.parse(encoded);
        assertEquals(new GpuShiftWindowPosition("benchmark", 10, 20, 300, 200), positions.get("benchmark"));
        assertEquals(new GpuShiftWindowPosition("overlay", -5, 7), positions.get("overlay"));
        // The round trip only matches because the input already lists benchmark before overlay,
        // the order encode uses.
        assertEquals(encoded, GpuShiftWindowPositionCodec.encode(positions));

        // Encoding sorts by id and leaves out a size that is not set.
        Map<String, GpuShiftWindowPosition> unsorted = new LinkedHashMap<>();
        unsorted.put("zeta", new GpuShiftWindowPosition("zeta", 1, 2, 0, 50));
        unsorted.put("alpha", new GpuShiftWindowPosition("alpha", 3, 4, 60, 70));
        // A width of 0 counts as no size, so zeta's height of 50 is dropped too and zeta encodes
        // with two numbers.
        assertEquals("alpha=3,4,60,70;zeta=1,2", GpuShiftWindowPositionCodec.encode(unsorted));
    }

    @Test
    void malformedEntriesAreSkipped() {
        Map<String, GpuShiftWindowPosition> positions = GpuShiftWindowPositionCodec.parse(
                "good=1,2;noequals;=3,4;three=1,2,3;letters=a,b;big=1,2,3,x; spaced = 5 , 6 ");
        // Entries with no '=', an empty id, three numbers or non-numeric parts are skipped, while
        // spaces around the id and numbers are trimmed.
        assertEquals(List.of("good", "spaced"), List.copyOf(positions.keySet()));
        assertEquals(new GpuShiftWindowPosition("spaced", 5, 6), positions.get("spaced"));
        assertEquals(Map.of(), GpuShiftWindowPositionCodec.parse(""));
        assertEquals("", GpuShiftWindowPositionCodec.encode(Map.of()));
    }
}
