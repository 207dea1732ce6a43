/* (trackLanguage, offsetSeconds, videoLanguage): the caption track of the video on the page:
   its id, a key that changes with the track, the source language, the cues (null until the
   buffer holds this video's track), the caption time and whether an ad is playing. */
(trackLanguage, offsetSeconds, videoLanguage) => {
  const b = window[Symbol.for('dualsub.captionTrack')], v = document.querySelector('video');
  const p = document.getElementById('movie_player');
  const id = location.pathname.startsWith('/shorts/')
    ? location.pathname.split('/')[2]
    : new URL(location.href).searchParams.get('v') || '';
  const ready = !!(b && b.id === id && b.cues && b.cues.length);
  const language = (ready && b.language) || trackLanguage || videoLanguage || '';
  return {
    id,
    trackKey: ready ? id + ':' + language + ':' + b.cues.length + ':' + b.cues[b.cues.length - 1].end : '',
    source: language,
    cues: ready ? b.cues : null,
    time: v ? v.currentTime - (offsetSeconds || 0) : 0,
    ad: !!(p && p.matches('.ad-showing,.ad-interrupting'))
  };
}
