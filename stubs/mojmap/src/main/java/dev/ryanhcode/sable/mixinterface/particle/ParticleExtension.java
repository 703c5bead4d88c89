// Stand-in for Sable's ParticleExtension (Sable adds it to particles): the method GpuShift's SableParticleCompat looks up by reflection.
// The stand-in world's particles track no sub-level; Sable.HELPER.getContaining places them.
package dev.ryanhcode.sable.mixinterface.particle;

public interface ParticleExtension {
    default Object sable$getTrackingSubLevel() {
        return null;
    }
}
