package com.sdk.karzalivness.enums;

/** Why a frame's face is not valid, reported with a WARNING_FACE or INVALID_FACE status. */
public enum FaceTypeStatus {
    LOW_BRIGHTNESS,
    HIGH_BRIGHTNESS,
    NO_FACE,
    MULTIPLE_FACES,
    LIES_OUTSIDE,
    TOO_CLOSE,
    TOO_FAR,
    POOR_QUALITY,
    MOTION_DETECT
}
