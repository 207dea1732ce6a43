/* An expression: the buffered caption line showing now (after the sync offset), or '' so that the
   caller reads YouTube's own caption segments instead. */
(() => {
  const b = window[Symbol.for('dualsub.captionTrack')], v = document.querySelector('video');
  if (!b || !v || !b.cues || !b.cues.length || !document.documentElement.hasAttribute('data-dualsub-study')) return '';
  const config = window[Symbol.for('dualsub.config')] || {};
  const t = v.currentTime - (config.youtubeSubtitleSyncOffsetSeconds || 0);
  const cue = b.cues.find(c => c.start <= t && t < c.end);
  return cue ? cue.text : '';
})()
