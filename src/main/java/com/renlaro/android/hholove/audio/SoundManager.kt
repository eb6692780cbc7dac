/*
 * Plays short sound effects through one shared SoundPool, which getInstance creates lazily and
 * whose constructor preloads two raw sounds. A map from raw resource id to pool sound id keeps
 * each resource loaded at most once, and playSound loads any missing resource just before playing
 * it.
 */
package com.renlaro.android.hholove.audio

import android.media.SoundPool
import androidx.annotation.RawRes
import com.blankj.utilcode.util.Utils
import com.renlaro.android.hholove.R
import java.util.concurrent.ConcurrentHashMap

class SoundManager private constructor() {
    // 1. 单例 (推荐使用 Double-Checked Locking)
    companion object {
        /**
         * Volatile lets a thread that skips the lock still see a fully built instance; the inner
         * null check stops two racing threads from each creating one.
         */
        @Volatile
        private var instance: SoundManager? = null
        @JvmStatic
        fun getInstance(): SoundManager {
            if (instance == null) {
                synchronized(SoundManager::class.java) {
                    if (instance == null) {
                        instance = SoundManager()
                    }
                }
            }
            return instance!!
        }
    }

    // 2. 核心组件
    private val soundPool: SoundPool
    /**
     * Maps an R.raw id to the id that SoundPool.load returned; nothing here removes entries.
     */
    private val loadedSoundIds = ConcurrentHashMap<Int, Int>()

    init {
        // 3. 初始化 SoundPool
        val builder = SoundPool.Builder()
        soundPool = builder.build()

        // 预加载所有音效
        loadSound(R.raw.coin_sound) // 加载音效1
        loadSound(R.raw.coin_gain) // 加载音效2
    }

    /**
     * 4. 加载音效
     *
     * @param soundResId 音效的 R.raw ID
     */
    @Synchronized
    fun loadSound(@RawRes soundResId: Int) {
        // 检查是否已加载
        if (loadedSoundIds.containsKey(soundResId)) {
            return
        }

        // 异步加载
        val soundId = soundPool.load(Utils.getApp(), soundResId, 0)
        loadedSoundIds[soundResId] = soundId
    }

    /**
     * 5. 播放音效
     *
     * @param soundResId 音效的 R.raw ID
     */
    @Synchronized
    fun playSound(@RawRes soundResId: Int) {
        var soundId: Int
        // 1. 判断是否已加载
        if (loadedSoundIds.containsKey(soundResId)) {
            soundId = loadedSoundIds[soundResId] ?: 0
        } else {
            // 2. 若没有加载，则立即加载 (耗时)
            soundId = soundPool.load(Utils.getApp(), soundResId, 0)
            loadedSoundIds[soundResId] = soundId
        }

        // Both channel volumes are 1, priority is 0, loop 0 plays the sound once, and rate 1 is
        // normal speed.
        soundPool.play(soundId, 1f, 1f, 0, 0, 1f)
    }
}
