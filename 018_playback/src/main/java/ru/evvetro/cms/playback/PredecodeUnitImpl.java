/*
 * Reads frames from one playback channel: audio frames go to an audio track registered for the
 * channel, and video frames are handed to the caller only while they form an unbroken numbered
 * sequence. readVideoFrame drives waitForVideoFrame and tracks progress in lastFrameSequence and
 * waitFirstFrame. When the stream ends or a read fails, the audio track is removed and null is
 * returned.
 */
package ru.evvetro.cms.playback;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import ru.evvetro.cms.audio.AudioTrack;
import ru.evvetro.cms.core.data.frame.AudioFrame;
import ru.evvetro.cms.core.data.frame.Frame;
import ru.evvetro.cms.core.data.frame.VideoFrame;
import ru.evvetro.cms.core.exceptions.ChannelReadException;
import ru.evvetro.cms.core.exceptions.ProtocolException;
import ru.evvetro.cms.core.interfaces.PredecodeUnit;
import ru.evvetro.cms.core.interfaces.playback.PlaybackChannel;

public class PredecodeUnitImpl extends Thread implements PredecodeUnit {
  private static final Logger logger =
    LoggerFactory.getLogger(PredecodeUnitImpl.class);

  private PlaybackChannel channel;
  /**
   * Volatile so that a write from stopReading on another thread is seen by the thread inside
   * readVideoFrame.
   */
  private volatile boolean waitFirstFrame;
  private AudioTrack audioTrack;
  /**
   * Starting at -3 makes the continuation check expect -2, so only a frame numbered 0 can be
   * accepted until a sequence has begun.
   */
  private int lastFrameSequence = -3;


  public PredecodeUnitImpl(PlaybackChannel channel) {
    this.channel = channel;
    this.waitFirstFrame = true;

    // The track is created here for the channel and removed by readVideoFrame when the stream ends
    // or fails.
    this.audioTrack = Activator.getAudioService().addTrack(channel);
  }


  @Override
  public VideoFrame readVideoFrame() {
    VideoFrame frame = null;

    try {
      // With lastFrameSequence at 5, frame 6 is returned and becomes the new last. Frame 9 is
      // freed and skipped, and reading continues until a frame numbered 0 or 6 arrives.
      do {
        frame = waitForVideoFrame();

        if (frame == null) {
          Activator.getAudioService().removeTrack(channel);
          waitFirstFrame = true;
          return null;
        } else {
          if (frame.getSequenceNumber() == 0) {
            waitFirstFrame = false;
            lastFrameSequence = 0;

            return frame;
          } else if (frame.getSequenceNumber() == lastFrameSequence + 1) {
            lastFrameSequence = frame.getSequenceNumber();

            return frame;
          }

          // Out-of-sequence frame: drop it and wait for the next sequence start
          frame.free();
          waitFirstFrame = true;
        }
      } while (waitFirstFrame);
    } catch (ChannelReadException e) {
      logger.error("Channel " + channel + "read error", e);
    } catch (ProtocolException e) {
      logger.error("Channel " + channel + "read error", e);
    } catch (InterruptedException e) {
      // Restores the interrupt flag, then falls through to the shared cleanup below, which removes
      // the track and returns null.
      Thread.currentThread().interrupt();
    }

    Activator.getAudioService().removeTrack(channel);
    waitFirstFrame = true;
    return null;
  }


  /**
   * Returns the first frame that is not audio, cast to VideoFrame, or null at end of stream. Any
   * other frame type would fail the cast.
   */
  public VideoFrame waitForVideoFrame() throws ChannelReadException,
                                       ProtocolException, InterruptedException {
    Frame frame = null;

    // Audio frames are passed to the audio track until a video frame arrives
    do {
      frame = channel.readFrame();

      if (frame instanceof AudioFrame) {
        audioTrack.put((AudioFrame) frame);
        frame.free();
      }

    } while (frame != null && frame instanceof AudioFrame);

    return frame == null ? null : (VideoFrame) frame;
  }


  @Override
  public void stopReading() {
    // Only sets the flag; it does not interrupt a readFrame call that is already blocked.
    this.waitFirstFrame = true;
  }

}
