package com.evvivo.architect;

/**
 * Stand-in for the AR SDK's startup configuration: what an ArchitectView starts with.
 */
public class StartupConfiguration {

    /** Feature flags, as given by ArchitectView.getSupportedFeaturesForDevice. */
    public static final int FEATURE_GEO = 1;
    public static final int FEATURE_IMAGE_TRACKING = 2;

    public enum CameraPosition {
        DEFAULT
    }

    final String licenseKey;
    final int features;
    final CameraPosition cameraPosition;

    public StartupConfiguration(String licenseKey, int features) {
        this(licenseKey, features, CameraPosition.DEFAULT);
    }

    public StartupConfiguration(String licenseKey, int features, CameraPosition cameraPosition) {
        this.licenseKey = licenseKey;
        this.features = features;
        this.cameraPosition = cameraPosition;
    }
}
