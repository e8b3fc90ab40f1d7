package com.sdk.karzalivness.enums;

/** How usable the face in the current frame is. */
public enum FaceStatus {
    VALID_FACE,
    WARNING_FACE,
    INVALID_FACE
}
