/* (command, argument, captionText, language): captionText is a function that reads the caption
   line showing now. Runs a command on the page's video and returns its
   state. Commands: play, pause, toggle, seek (argument: seconds), repeat (the current line),
   reset, suspend, caption-retry (ask for the captions again), poll (argument: auto-pause on, which
   pauses once after each caption line). */
(command, argument, captionText, language) => {
  const v = document.querySelector('video'), p = document.getElementById('movie_player');
  const S = Symbol.for('dualsub.playback');
  const s = window[S] || (window[S] = {repeatEnd: null, cue: null, pausedAt: null, retries: 0, lastRetry: 0});
  if (!v) return {paused: true, time: 0, duration: 0, muted: false, repeat: false, ad: false, seeking: false, captionRetrying: false};
  const ad = !!(p && p.matches('.ad-showing,.ad-interrupting'));
  const b = window[Symbol.for('dualsub.captionTrack')];
  const cues = (b && b.cues) || [];
  const config = window[Symbol.for('dualsub.config')] || {};
  const t = v.currentTime - (config.youtubeSubtitleSyncOffsetSeconds || 0);
  const current = cues.find(c => c.start <= t && t < c.end);
  switch (command) {
    case 'play': v.play(); break;
    case 'pause': v.pause(); break;
    case 'toggle': if (v.paused) v.play(); else v.pause(); break;
    case 'seek':
      if (Number.isFinite(argument)) v.currentTime = Math.max(0, Math.min(argument, Number.isFinite(v.duration) ? v.duration : argument));
      s.repeatEnd = null;
      s.cue = null;
      break;
    case 'repeat': {
      const line = current || s.cue;
      v.currentTime = line ? line.start + (config.youtubeSubtitleSyncOffsetSeconds || 0) : Math.max(0, v.currentTime - 5);
      s.repeatEnd = line ? line.end : null;
      s.pausedAt = null;
      v.play();
      break;
    }
    case 'reset': s.repeatEnd = null; s.cue = null; s.pausedAt = null; s.retries = 0; break;
    case 'suspend': v.pause(); s.repeatEnd = null; break;
    case 'caption-retry': s.retries = 0; s.lastRetry = 0; break;
    case 'poll':
      if (!ad && !v.paused) {
        if (s.repeatEnd !== null && t >= s.repeatEnd) { v.pause(); s.repeatEnd = null; }
        if (current) s.cue = current;
        else if (argument === true && s.cue && s.pausedAt !== s.cue.start
            && t >= s.cue.end + (config.youtubeAutoPauseOffsetSeconds || 0) && t < s.cue.end + 2) {
          v.pause();
          s.pausedAt = s.cue.start;
        }
      }
      /* No captions yet in study mode: ask the player for the track again, every 5 s, 3 times. */
      if (!ad && !cues.length && !captionText() && document.documentElement.hasAttribute('data-dualsub-study')
          && s.retries < 3 && Date.now() - s.lastRetry > 5000 && p && p.setOption && language) {
        s.retries++;
        s.lastRetry = Date.now();
        try { p.loadModule('captions'); p.setOption('captions', 'track', {languageCode: language}); } catch (e) {}
      }
      break;
  }
  return {
    paused: v.paused,
    time: v.currentTime,
    duration: Number.isFinite(v.duration) ? v.duration : 0,
    muted: v.muted,
    repeat: s.repeatEnd !== null,
    ad,
    seeking: v.seeking,
    captionRetrying: !cues.length && s.retries > 0 && s.retries < 3
  };
}
