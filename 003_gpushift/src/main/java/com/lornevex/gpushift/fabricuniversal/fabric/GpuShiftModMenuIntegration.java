/*
 * Lets the Mod Menu screen list open the beta desktop screen as this mod's config screen.
 */
package com.lornevex.gpushift.fabricuniversal.fabric;

import com.lornevex.gpushift.fabricuniversal.client.beta.GpuShiftBetaDesktopScreen;
import com.terraformersmc.modmenu.api.ConfigScreenFactory;
import com.terraformersmc.modmenu.api.ModMenuApi;

public final class GpuShiftModMenuIntegration implements ModMenuApi {
    @Override
    public ConfigScreenFactory<?> getModConfigScreenFactory() {
        // The constructor reference serves as the factory, and each request builds a new screen
        // from the parent screen passed in.
        return GpuShiftBetaDesktopScreen::new;
    }
}
