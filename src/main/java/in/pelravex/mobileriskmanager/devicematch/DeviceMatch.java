/*
 * Holds an email, a name and a phone that cannot change once built, each set through the Builder
 * and null unless its setter was called. build() copies the builder's values at that moment, so
 * later setter calls do not change a DeviceMatch that was already built.
 */
package in.pelravex.mobileriskmanager.devicematch;

/**
 * What the user gives to match this device with them: email, name and phone, each optional.
 */
public final class DeviceMatch {
    private final String email;
    private final String name;
    private final String phone;

    private DeviceMatch(Builder builder) {
        email = builder.email;
        name = builder.name;
        phone = builder.phone;
    }

    public static final class Builder {
        private String email;
        private String name;
        private String phone;

        public Builder setEmail(String email) {
            this.email = email;
            return this;
        }

        public Builder setName(String name) {
            this.name = name;
            return this;
        }

        public Builder setPhone(String phone) {
            this.phone = phone;
            return this;
        }

        /**
         * The same builder can be changed and built again to make another instance.
         */
        public DeviceMatch build() {
            return new DeviceMatch(this);
        }
    }
}
