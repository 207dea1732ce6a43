/* (text, language, offsetSeconds): the cue showing now; text is a function that reads the line
   the page shows. Its key is "videoId:start:end", or
   "observed:<text>" when the text matches no buffered cue; context holds the cues either side. */
(text, language, offsetSeconds) => {
  const v = document.querySelector('video');
  if (!v) return null;
  const b = window[Symbol.for('dualsub.captionTrack')];
  const id = (b && b.id) || new URL(location.href).searchParams.get('v') || '';
  const cues = (b && b.cues) || [];
  const t = v.currentTime - (offsetSeconds || 0);
  const normal = s => String(s || '').replace(/\s+/g, ' ').trim();
  const shown = normal(text());
  let i = cues.findIndex(c => c.start <= t && t < c.end && (!shown || normal(c.text) === shown));
  if (i < 0 && shown) i = cues.findIndex(c => normal(c.text) === shown && Math.abs(c.start - t) < 10);
  const key = c => id + ':' + c.start + ':' + c.end;
  if (i < 0) {
    return {key: shown ? 'observed:' + shown : '', text: shown, seeking: v.seeking, language, context: []};
  }
  const context = cues.slice(Math.max(0, i - 2), i + 3).map(c => ({key: key(c), text: c.text}));
  return {key: key(cues[i]), text: cues[i].text, seeking: v.seeking, language, context};
}
