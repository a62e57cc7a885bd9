/*
 * Plays short feedback sounds from raw resources through one SoundPool, choosing the sample by a
 * sound type: default, alphabet, mute, bubble, water, carton or wooden. soundIds maps resource ids
 * to pool sample ids. playOrQueue plays a mapped sample at once; otherwise queuePlay records the
 * request and starts a load, and onSoundLoaded then stores the mapping and plays what was queued.
 * Volume is the music stream level over its maximum, refreshed by a broadcast receiver while it is
 * registered. In alphabet mode playNextCharacter steps through a letter sequence, one sound_p_
 * resource per call.
 */
package com.rensavan.schurter.sound;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioAttributes;
import android.media.AudioManager;
import android.media.SoundPool;

import com.rensavan.schurter.R;
import com.rensavan.schurter.util.AppHelper;
import com.rensavan.schurter.util.AppUtils;
import com.rensavan.schurter.util.SettingsManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public class SoundManager {

    private static final String EXTRA_STREAM_VALUE = "android.media.EXTRA_VOLUME_STREAM_VALUE";

    /**
     * Fraction from 0 to 1 applied to both channels of each play. It is set by updateVolume and
     * falls back to 1.0 when the stream maximum is 0.
     */
    private float volume = 1.0f;
    /**
     * Keeps registerVolumeReceiver from registering twice; only a successful
     * unregisterVolumeReceiver clears it.
     */
    private boolean receiverRegistered;
    private SoundPool soundPool;
    /**
     * Resource id to pool sample id. Preload methods and playResource add entries as soon as load
     * is called, before the sample is ready, while loads started by queuePlay add theirs in
     * onSoundLoaded and only on success.
     */
    private HashMap<Integer, Integer> soundIds = new HashMap<>();

    /**
     * playResource and playOrQueue store a stream id here, and clearSoundMap resets it to 0. Plays
     * started from onSoundLoaded do not update it.
     */
    private int currentStreamId;

    public static final int TYPE_DEFAULT = 0;
    public static final int TYPE_ALPHABET = 1;
    public static final int TYPE_MUTE = 2;
    public static final int TYPE_BUBBLE = 3;
    public static final int TYPE_WATER = 4;
    public static final int TYPE_CARTON = 5;
    public static final int TYPE_WOODEN = 6;
    private int soundType = TYPE_DEFAULT;
    /**
     * Position in currentSequence for alphabet mode. playNextCharacter advances it, and
     * pickSequence, pickShortSequence and clearSoundMap reset it to 0.
     */
    private int charIndex = 0;
    /**
     * Each letter a to z names the resource sound_p_<letter>, so a string plays as one letter
     * sound per step. The five shortSequences strings are the same as the last five here.
     */
    private String[] sequences = new String[] {"sqrsqrslmnopqrqopqopqjklmnonmonmlklkjklmnomonononlmnopqrsqrsqrslmnopqrqopqopqjklmnonmonmlklkjklonomonononlmnopqrs",
        "cefhifhelomljliijgfefhichfefhejlgifhececefgifefhiljijihfechfhfecefhe",
        "hkkkhljkhknnmlkjklhkkkhljkhkmomkilmknmliijkllnmliijkllhkkkhljkhkmomkilmkilmkk",
        "oossttsrrqqppossrrqqpssrrqqpoossttsrrqqppo", "opqoopqoqrsqrsstsrqostsrqoploplo",
        "qpnpsqpqnpqpnmljpnmmnppqnmlpnmljli", "fhijlljhifhijllmijjlmlmonmlmjhijlhfhijmljmmlkjijlfhihijllmonmljm", "eefehgeefeiheeljhgfkkjhih"};

    private String[] shortSequences = new String[] {
        "oossttsrrqqppossrrqqpssrrqqpoossttsrrqqppo", "opqoopqoqrsqrsstsrqostsrqoploplo",
        "qpnpsqpqnpqpnmljpnmmnppqnmlpnmljli", "fhijlljhifhijllmijjlmlmonmlmjhijlhfhijmljmmlkjijlfhihijllmonmljm", "eefehgeefeiheeljhgfkkjhih"};


    /**
     * Holds the first entry until pickSequence or pickShortSequence replaces it in alphabet mode.
     */
    private String currentSequence = sequences[0];


    private String alphabet = "abcdefghijklmnopqrstuvwxyz";
    private static final String VOLUME_CHANGED_ACTION = "android.media.VOLUME_CHANGED_ACTION";
    private static final String EXTRA_STREAM_TYPE = "android.media.EXTRA_VOLUME_STREAM_TYPE";
    private BroadcastReceiver volumeReceiver;
    private Context appContext;
    private final Map<Integer, Integer> loadedIds = new ConcurrentHashMap<>();
    /**
     * Requests waiting per resource, kept as a list because several plays can be queued before the
     * load ends, and each of them is played.
     */
    private final Map<Integer, List<PlayRequest>> pendingPlays = new ConcurrentHashMap<>();
    /**
     * Resources with a queued load in flight, so repeated requests for one resource start a single
     * load.
     */
    private final Set<Integer> loadingIds = ConcurrentHashMap.newKeySet();
    /**
     * Maps the sample id returned by load back to its resource, which lets onSoundLoaded find the
     * queue to drain.
     */
    private final Map<Integer, Integer> loadingSoundIds = new ConcurrentHashMap<>();

    // Remembers the play request and starts loading the sound; it is played once loading completes.
    private void queuePlay(int resId) {
        // Each call queues one request holding the volume at this moment, priority 1, no loop and
        // normal rate, so three calls before loading ends play the sample three times.
        pendingPlays.computeIfAbsent(resId, k -> new ArrayList<>()).add(
                new PlayRequest(resId, getVolume(), getVolume(), 1, 0, 1.0f));

        // Only the first request for a resource starts a load; later ones just join the list.
        if (!loadingIds.contains(resId)) {
            loadingIds.add(resId);
            try {
                int soundId = soundPool.load(appContext, resId, 0);
                loadingSoundIds.put(soundId, resId);
            } catch (RuntimeException e) {
                loadingIds.remove(resId);
                pendingPlays.remove(resId);
                throw e;
            }
        }
    }

    private static class PlayRequest {
        int soundId;
        float leftVolume;
        float rightVolume;
        int priority;
        float rate;
        int loop;

        PlayRequest(int soundId, float leftVolume, float rightVolume, int priority, int loop, float rate) {
            this.soundId = soundId;
            this.leftVolume = leftVolume;
            this.rightVolume = rightVolume;
            this.priority = priority;
            this.rate = rate;
            this.loop = loop;
        }
    }

    private float getVolume() {
      return this.volume;
    }

    private static SoundManager instance;

    /**
     * Lazily creates one shared instance on the application context; later calls ignore their
     * context argument.
     */
    public static SoundManager getInstance(Context context) {
        if (instance == null) {
            instance = new SoundManager(context.getApplicationContext());
        }
        return instance;
    }

    /**
     * Builds the pool and reads the current volume. This is the only place a pool is built, while
     * release and releaseAll set it to null.
     */
    public SoundManager(Context context) {
        this.appContext = context.getApplicationContext();
        initSoundPool();
        updateVolume();
    }

    private void initSoundPool() {
        // Up to 10 streams can sound at once; game usage and sonification content type describe
        // short effects to the audio system.
        this.soundPool = new SoundPool.Builder()
                .setMaxStreams(10)
                .setAudioAttributes(new AudioAttributes.Builder()
                    .setUsage(AudioAttributes.USAGE_GAME)
                    .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
                    .build())
                .build();
            // Queued plays are started only from this listener; without it pendingPlays would
            // never be drained.
            soundPool.setOnLoadCompleteListener(this::onSoundLoaded);
    }

    private void updateVolume() {
     AudioManager am = (AudioManager) appContext.getSystemService(Context.AUDIO_SERVICE);
     int current = am.getStreamVolume(AudioManager.STREAM_MUSIC);
     int max = am.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
     // Example: level 6 of a maximum 15 gives 0.4. A maximum of 0 gives full volume instead of
     // dividing by zero.
     this.volume = max > 0 ? (float) current / max : 1.0f;

    }

    private void onSoundLoaded(SoundPool pool, int soundId, int status) {
        // Removing the entry first means a sample from a preload method, which never entered
        // loadingSoundIds, yields null and is ignored.
        Integer resId = loadingSoundIds.remove(soundId);
        // Status 0 means the load succeeded. Queued requests play at the volume captured when each
        // was queued, not the current one.
        if (resId != null && status == 0) {
            soundIds.put(resId, soundId);
            // play pending requests
            List<PlayRequest> requests = pendingPlays.remove(resId);
            if (requests != null) {
                for (PlayRequest req : requests) {
                    pool.play(soundId, req.leftVolume, req.rightVolume, req.priority, req.loop, req.rate);
                }
            }
            loadingIds.remove(resId);
        } else if (resId != null) {
            pendingPlays.remove(resId);
            loadingIds.remove(resId);
        }
    }

    /**
     * Loads the sample if it is unmapped and calls play right away, without waiting for the load
     * callback as playOrQueue does. It records the stream for later pauses.
     */
    private void playResource(int resId) {
        try {
            if (soundIds.get(resId) == null) {
                int id = soundPool.load(appContext, resId, 0);
                soundIds.put(resId, id);
            }
            currentStreamId = soundPool.play(soundIds.get(resId), getVolume(), getVolume(), 1, 0, 1f);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * Pauses the last directly started stream, then plays the raw resource sound_<key>; key "3"
     * gives sound_3. getIdentifier returns 0 when no such resource exists, and that 0 is passed on
     * as is.
     */
    public void playSoundByName(String key) {
        try {
            soundPool.pause(currentStreamId);
            int resId = appContext.getResources().getIdentifier(
                "sound_" + key, "raw", appContext.getPackageName()
            );
            playOrQueue(resId);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * Works like playSoundByName, but key is the full raw resource name with no prefix added.
     */
    public void playRawByName(String key) {
        try {
            soundPool.pause(currentStreamId);
            int resId = appContext.getResources().getIdentifier(
                    key, "raw", appContext.getPackageName()
            );
            pauseAndPlay( resId );
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    public void registerVolumeReceiver() {
        if (!receiverRegistered) {
            try {
                // The receiver only refreshes the stored fraction; streams already playing keep
                // the volume they started with.
                this.volumeReceiver = new BroadcastReceiver() {
                    @Override
                    public void onReceive(Context context, android.content.Intent intent) {
                        AppUtils.logTagged("SoundUtil", "onReceive");
                        if (VOLUME_CHANGED_ACTION.equals(intent.getAction())) {
                            // A missing stream type reads as -1, so only broadcasts that name the
                            // music stream change the volume.
                            int streamType = intent.getIntExtra(EXTRA_STREAM_TYPE, -1);
                            if (streamType == AudioManager.STREAM_MUSIC) {
                                updateVolume();
                            }
                        }

                    }};
                IntentFilter filter = new IntentFilter();
                filter.addAction(VOLUME_CHANGED_ACTION);
                appContext.registerReceiver(volumeReceiver, filter);
                receiverRegistered = true;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
    /**
     * Any exception from unregistering is printed and ignored. The id maps and receiverRegistered
     * are left unchanged.
     */
    public void release() {
        if (soundPool != null) {
            soundPool.release();
            soundPool = null;
        }
        try {
            appContext.unregisterReceiver(volumeReceiver);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * Also empties all four id maps, so no queued plays survive. Unlike in release, an unregister
     * failure here is not caught and reaches the caller.
     */
    public void releaseAll() {
        if (soundPool != null) {
            this.soundPool.release();
            soundPool = null;
        }

        if (volumeReceiver != null) {
            appContext.unregisterReceiver(volumeReceiver);
            volumeReceiver = null;
        }

        soundIds.clear();
        pendingPlays.clear();
        loadingIds.clear();
        loadingSoundIds.clear();
    }
    /**
     * Samples are unloaded from the pool and the mappings go, so the next play of each resource
     * loads it again through queuePlay.
     */
    public void clearSoundMap() {
        if (soundIds != null) {
            if (soundPool != null) {
                for (Integer id : soundIds.values()) {
                    soundPool.unload(id);
                }
            }
            soundIds.clear();
        }
        soundIds = new HashMap<>();
        // With the stream id at 0 the next pause targets no stream, and charIndex 0 restarts the
        // alphabet sequence.
        currentStreamId = 0;
        charIndex = 0;
    }
    /**
     * Only in alphabet mode: chooses one of the five short sequences and restarts at its first
     * letter. Other types leave the sequence untouched.
     */
    public void pickShortSequence() {
        try {
            if (soundType == SoundManager.TYPE_ALPHABET) {
                // Math.random is below 1, so index runs from 0 to length − 1; for example 0.9 × 5
                // gives 4. The else branch falls back to the first entry.
                int index = (int)(Math.random() * shortSequences.length);
                if (index >= 0 && index < shortSequences.length) {
                    currentSequence = shortSequences[index];
                } else currentSequence = shortSequences[0];
                charIndex = 0;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * Same as pickShortSequence, but chooses from all eight sequences.
     */
    public void pickSequence() {
        try {
            if (soundType == SoundManager.TYPE_ALPHABET) {
                int index = (int)(Math.random() * sequences.length);
                if (index >= 0 && index < sequences.length) {
                    currentSequence = sequences[index];
                } else currentSequence = sequences[0];
                charIndex = 0;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * Plays the tick sample for every type except mute, after pausing the stream started last.
     */
    public void playTick() {
        try {
            if (soundType == SoundManager.TYPE_MUTE) return;
            soundPool.pause(currentStreamId);
            playOrQueue ( R.raw.tick );

        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    public void unregisterVolumeReceiver() {
        // The flag is cleared only when unregistering succeeds, so a failed attempt leaves the
        // receiver counted as registered.
        if (receiverRegistered && volumeReceiver != null) {
            try {
                appContext.unregisterReceiver( volumeReceiver );
                receiverRegistered = false;
                volumeReceiver = null;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }
    /**
     * Calling this again for the same resource loads another sample and replaces the entry.
     */
    public void preload(int resId) {
            soundIds.put(resId, soundPool.load(appContext, resId, 0));
    }
    /**
     * Only the in-memory type changes; the saved setting read by preloadSounds and reloadSoundType
     * is not written here.
     */
    public synchronized void setSoundType(int type) {
        AppHelper.debugLog( "changeSoundType:" + type );
        this.soundType = type;
        AppHelper.debugLog( "changeSoundType:" + type + ";soundmap:" + soundIds.size() );
    }
    /**
     * Unlike the touch and fail sounds, this does not pause the current stream, so the cheer can
     * overlap it.
     */
    public void playCheer() {
        try {
            if (this.soundType == SoundManager.TYPE_MUTE) return;
            playOrQueue( R.raw.cheer );
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * The default type plays the error sample as its touch sound; mute and unknown types play
     * nothing.
     */
    public void playTouch() {
        try {
            switch (soundType) {
                case SoundManager.TYPE_DEFAULT:
                    pauseAndPlay( R.raw.error );
                    break;
                case SoundManager.TYPE_BUBBLE:
                case SoundManager.TYPE_ALPHABET:
                case SoundManager.TYPE_CARTON:
                case SoundManager.TYPE_WATER:
                case SoundManager.TYPE_WOODEN:
                    pauseAndPlay( R.raw.touch );
                    break;
                default:
                    break;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
    /**
     * The carton type has its own error sample, and every other type except mute shares the fail
     * sample.
     */
    public void playFail() {
        try {
            switch (soundType) {
                case SoundManager.TYPE_DEFAULT:
                case SoundManager.TYPE_ALPHABET:
                case SoundManager.TYPE_BUBBLE:
                case SoundManager.TYPE_WATER:
                case SoundManager.TYPE_WOODEN:
                    pauseAndPlay( R.raw.fail );
                    break;
                case SoundManager.TYPE_CARTON:
                    pauseAndPlay( R.raw.carton_error );
                    break;
                default:
                    break;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
    /**
     * Returns a random short sequence without changing currentSequence or charIndex; the empty
     * string comes back only if an exception is caught.
     */
    public String randomShortSequence() {
        String res = "";
        try {
            int index = (int) (Math.random() * shortSequences.length);
            if (index >= 0 && index < shortSequences.length) {
                res = shortSequences[index];
            } else res = shortSequences[0];
        } catch (Exception e) {
            e.printStackTrace();
        }
        return res;
    }
    public String randomSequence() {
        String res = "";
        try {
            int index = (int) (Math.random() * sequences.length);
            if (index >= 0 && index < sequences.length) {
                res = sequences[index];
            } else res = sequences[0];
        } catch (Exception e) {
            e.printStackTrace();
        }
        return res;
    }

    public void preloadTicks() {
            soundIds.put(R.raw.tick, soundPool.load(appContext, R.raw.tick, 0));
            soundIds.put(R.raw.carton_tick, soundPool.load(appContext, R.raw.carton_tick, 0));
            soundIds.put(R.raw.touch, soundPool.load(appContext, R.raw.touch, 0));
            soundIds.put(R.raw.win_a, soundPool.load(appContext, R.raw.win_a, 0));
            soundIds.put(R.raw.win_b, soundPool.load(appContext, R.raw.win_b, 0));
    }
    public void preloadSounds() {

        try {
            // The type comes from saved settings, not from soundType, and is not stored into it;
            // reloadSoundType is what copies it into the field.
            int type = SettingsManager.getInstance().getSoundType( appContext );
            // These four load for every type. A resource loaded again, such as touch after
            // preloadTicks, gets a new sample id that replaces its entry.
            soundIds.put(R.raw.cheer, soundPool.load(appContext, R.raw.cheer, 0));
            soundIds.put(R.raw.carton_error, soundPool.load(appContext, R.raw.carton_error, 0));
            soundIds.put(R.raw.fail, soundPool.load(appContext, R.raw.fail, 0));
            soundIds.put(R.raw.sound_p_z, soundPool.load(appContext, R.raw.sound_p_z, 0));
            switch (type) {
                case SoundManager.TYPE_WOODEN:
                    soundIds.put(R.raw.wooden_fish, soundPool.load(appContext, R.raw.wooden_fish, 0));
                    soundIds.put(R.raw.touch, soundPool.load(appContext, R.raw.touch, 0));
                    break;
                case SoundManager.TYPE_CARTON:
                    soundIds.put(R.raw.carton_tick, soundPool.load(appContext, R.raw.carton_tick, 0));
                    soundIds.put(R.raw.touch, soundPool.load(appContext, R.raw.touch, 0));
                    break;
                case SoundManager.TYPE_ALPHABET:
                    preloadAlphabet();
                    soundIds.put(R.raw.touch, soundPool.load(appContext, R.raw.touch, 0));
                    break;
                case SoundManager.TYPE_BUBBLE:
                    soundIds.put(R.raw.bubble, soundPool.load(appContext, R.raw.bubble, 0));
                    soundIds.put(R.raw.touch, soundPool.load(appContext, R.raw.touch, 0));
                    break;
                case SoundManager.TYPE_WATER:
                    soundIds.put(R.raw.drop_of_water, soundPool.load(appContext, R.raw.drop_of_water, 0));
                    soundIds.put(R.raw.touch, soundPool.load(appContext, R.raw.touch, 0));
                    break;
                case SoundManager.TYPE_DEFAULT:
                    soundIds.put(R.raw.tick, soundPool.load(appContext, R.raw.tick, 0));
                    soundIds.put(R.raw.error, soundPool.load(appContext, R.raw.error, 0));
                    break;
                default:
                    break;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public void preloadNumbered() {
        // Maps sound_0 through sound_9, ten resources, keyed by resource id.
        for (int i = 0; i <= 9; i++) {
            int rid = appContext.getResources().getIdentifier(
                    "sound_" + i, "raw", appContext.getPackageName()
            );
            AppHelper.debugLog( "soundpool key:" + i + "resId:" + rid );
            soundIds.put(rid, soundPool.load(appContext, rid, 0));
        }
    }
    public void preloadAlphabet() {
        // Loads sound_p_a through sound_p_z, one per letter of alphabet and 26 in all, the same
        // names playLetter resolves.
        for (int i = 0; i < alphabet.length(); i++) {
            String key = alphabet.substring( i, (i + 1));
            int rid = appContext.getResources().getIdentifier(
                    "sound_p_" + key, "raw", appContext.getPackageName()
            );
            soundIds.put(rid, soundPool.load(appContext, rid, 0));
        }
    }
    public void reloadSoundType() {
        this.soundType = SettingsManager.getInstance().getSoundType( appContext );
        updateVolume();
    }
    /**
     * Default, bubble, water, carton and wooden each pause and play one fixed sample; mute and
     * unknown types do nothing.
     */
    public void playNextCharacter() {

        try {
            switch (soundType) {
                case SoundManager.TYPE_DEFAULT:
                    pauseAndPlay( R.raw.tick );
                    break;
                case SoundManager.TYPE_ALPHABET:
                    // A charIndex below the length plays that letter. From the length up to twice
                    // the length minus one it wraps for a second pass, so in a 42-letter sequence
                    // charIndex 45 plays the letter at index 3.
                    if (charIndex < currentSequence.length()) {
                        playLetter( currentSequence.substring( charIndex, (charIndex + 1) ) );
                    } else {
                        // second pass over the sequence
                        playLetter( currentSequence.substring ( (charIndex - currentSequence.length() ), ( charIndex - currentSequence.length() + 1 ) ) );
                    }
                    charIndex++;
                    break;
                case SoundManager.TYPE_BUBBLE:
                    pauseAndPlay( R.raw.bubble );
                    break;
                case SoundManager.TYPE_WATER:
                    pauseAndPlay( R.raw.drop_of_water );
                    break;
                case SoundManager.TYPE_CARTON:
                    pauseAndPlay( R.raw.carton_tick );
                    break;
                case SoundManager.TYPE_WOODEN:
                    pauseAndPlay( R.raw.wooden_fish );
                    break;
                default:
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * Pauses the last directly started stream, then plays sound_p_<key>, so key "q" plays
     * sound_p_q.
     */
    public void playLetter(String key) {
        try {
            soundPool.pause(currentStreamId);
            int resId = appContext.getResources().getIdentifier("sound_p_" + key, "raw", appContext.getPackageName());
            playOrQueue( resId );
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * There is no try here, so a failing load reaches the caller. The direct play path stores the
     * new stream id so the next pause stops it.
     */
    public void playOrQueue(int resId) {
        Integer soundId = soundIds.get( resId );
        if (soundId != null) {
            currentStreamId = soundPool.play(soundId, getVolume(), getVolume(), 1, 0, 1.0f);
        } else {
            queuePlay(resId);
        }
    }

    /**
     * Only the stream in currentStreamId is paused; sounds started from the load callback keep
     * playing.
     */
    public void pauseAndPlay(int resourceId) {
        try {
            soundPool.pause(currentStreamId);
            playOrQueue(resourceId);
        } catch (Exception ex) { ex.printStackTrace(); }
    }

    /**
     * Skips mute and does not pause the current stream, so the new sound can overlap it.
     */
    public void playUnlessMuted(int resourceId) {
        try {
            if (soundType == SoundManager.TYPE_MUTE) return;
            playOrQueue(resourceId);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
