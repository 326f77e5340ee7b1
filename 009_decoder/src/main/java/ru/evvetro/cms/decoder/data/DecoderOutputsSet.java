/*
 * Holds the video windows of one decoder in two stages: add and remove edit a pending set, and
 * update() turns that set into an array of fresh DecoderOutput snapshots that iteration, size and
 * comparison read. Edits are not visible to readers until update runs. The decoder thread waits on
 * this object until the array is non-empty, and update is followed by notify under the same lock.
 */
package ru.evvetro.cms.decoder.data;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import ru.evvetro.cms.decoder.interfaces.VideoOutput;

/**
 * Изменяемый объект с массивом видео окон
 */
public class DecoderOutputsSet implements Iterable<DecoderOutput> {
    /**
     * Reads the array field on every call, so an update() during iteration continues at the same
     * index in the new array.
     */
    private class SetIterator implements Iterator<DecoderOutput> {

        int k = 0;

        @Override
        public boolean hasNext() {
            if (decoderOutputs != null && k < decoderOutputs.length) {
                return true;
            }
            return false;
        }

        @Override
        public DecoderOutput next() {
            return decoderOutputs[k++];
        }

        @Override
        public void remove() {
            throw new RuntimeException("Remove element not supported");
        }

    }

    private static final Logger logger = LoggerFactory.getLogger(DecoderOutputsSet.class);

    private DecoderOutput[] decoderOutputs;
    private Set<VideoOutput> decoderOutputsBuffer = new HashSet<>();

    public void add(VideoOutput videoOutput) {
        decoderOutputsBuffer.add(videoOutput);
    }

    public void remove(VideoOutput videoOutput) {
        decoderOutputsBuffer.remove(videoOutput);
    }

    /**
     * Предварительно нужно синхронизировать на этом объекте
     */
    public void update() {
        logger.debug("Update Decoder output set has " + decoderOutputsBuffer.size() + " elements");
        // Array order follows the hash set's iteration order, not the order windows were added.
        decoderOutputs = new DecoderOutput[decoderOutputsBuffer.size()];
        int k = 0;
        for (VideoOutput output : decoderOutputsBuffer) {
            decoderOutputs[k] = new DecoderOutput(output);
            logger.debug("Decoder Output [" + k + "] = " + decoderOutputs[k]);
            k++;
        }
    }

    public boolean equals(DecoderOutputsSet b) {
        // Two sets whose arrays were never built are equal; otherwise arrays must match in length
        // and element by element, in order.
        if (decoderOutputs == null && b.decoderOutputs == null) {
            return true;
        }
        if (decoderOutputs == null || b.decoderOutputs == null) {
            return false;
        }
        if (decoderOutputs.length != b.decoderOutputs.length) {
            return false;
        }
        for (int i = 0; i < decoderOutputs.length; i++) {
            if (!decoderOutputs[i].equals(b.decoderOutputs[i])) {
                return false;
            }
        }
        return true;
    }

    @Override
    public DecoderOutputsSet clone() {
        DecoderOutputsSet result = new DecoderOutputsSet();
        if (decoderOutputs != null) {
            // Copies the array but shares its DecoderOutput elements; the pending window set is
            // not copied, so the clone starts with an empty one.
            result.decoderOutputs = decoderOutputs.clone();
        }
        return result;
    }

    @Override
    public Iterator<DecoderOutput> iterator() {
        return new SetIterator();
    }

    public boolean isEmpty() {
        if (decoderOutputs != null && decoderOutputs.length != 0) {
            return false;
        }
        return true;
    }

    public int size() {
        // Requires that update() has run at least once, since the array is null until then.
        return decoderOutputs.length;
    }
}
