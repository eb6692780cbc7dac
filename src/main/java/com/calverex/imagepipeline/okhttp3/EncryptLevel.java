/*
 * Maps numeric encryption levels to an algorithm name and a cipher transformation string; GCM
 * shares the AES algorithm name but uses a different transformation.
 */
package com.calverex.imagepipeline.okhttp3;

public enum EncryptLevel {
    NONE(1, "", ""),
    ChaCha20(2, "ChaCha20", "ChaCha20/NONE/NoPadding"),
    AES(3, "AES", "AES/CBC/PKCS5Padding"),
    GCM(4, "AES", "AES/GCM/NoPadding");

    private final String algorithm;
    private final int level;
    private final String transformation;

    EncryptLevel(int level, String algorithm, String transformation) {
        this.level = level;
        this.algorithm = algorithm;
        this.transformation = transformation;
    }

    /**
     * Any level other than 1, 2 or 4, including 3, 0 or 99, maps to AES; value() returns the
     * number each constant was declared with.
     */
    public static EncryptLevel valueOf(int level) {
        if (level == 1) {
            return NONE;
        }
        if (level != 2) {
            return level != 4 ? AES : GCM;
        }
        return ChaCha20;
    }

    public String getAlgorithm() {
        return this.algorithm;
    }

    public String getTransformation() {
        return this.transformation;
    }

    @Override
    public String toString() {
        return "EncryptLevel{level=" + this.level + ", algorithm='" + this.algorithm + '\'' + ", transformation='" + this.transformation + '\'' + '}';
    }

    public int value() {
        return this.level;
    }
}
