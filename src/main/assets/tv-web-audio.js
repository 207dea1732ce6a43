/* (action, muted): 'toggle' flips the video's sound, 'ensure' sets it to muted. Returns {muted},
   or null without a video. */
(action, muted) => {
  const v = document.querySelector('video');
  if (!v) return null;
  if (action === 'toggle') v.muted = !v.muted;
  else if (action === 'ensure' && typeof muted === 'boolean' && v.muted !== muted) v.muted = muted;
  return {muted: v.muted};
}
