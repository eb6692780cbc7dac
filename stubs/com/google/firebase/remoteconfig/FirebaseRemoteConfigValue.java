// Stand-in for Firebase Remote Config (not served): one config value, kept as the string the
// config server sends, read as the type asked for.
package com.google.firebase.remoteconfig;

public interface FirebaseRemoteConfigValue {

    long asLong();

    double asDouble();

    String asString();

    boolean asBoolean();

    int getSource();
}
