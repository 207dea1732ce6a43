/* (study, tv, fontSize, language): turns study mode on the watch page on or off. On: marks the
   page, lets the player fill the screen and asks it for captions in the video's language, so the
   caption buffer receives the track. */
(study, tv, fontSize, language) => {
  const root = document.documentElement, p = document.getElementById('movie_player');
  if (!study) {
    root.removeAttribute('data-dualsub-study');
    return false;
  }
  root.setAttribute('data-dualsub-study', tv ? 'tv' : 'phone');
  let style = document.getElementById('ds-tv-watch');
  if (!style) {
    style = document.createElement('style');
    style.id = 'ds-tv-watch';
    document.head.appendChild(style);
  }
  style.textContent = '[data-dualsub-study] #player-container-id,[data-dualsub-study] .html5-video-player'
    + '{position:fixed!important;left:0!important;top:0!important;width:100vw!important;height:100vh!important;z-index:9999!important;background:#000}'
    + '[data-dualsub-study] video{width:100%!important;height:100%!important;left:0!important;top:0!important;object-fit:contain}'
    + '[data-dualsub-study] .ytp-caption-segment{font-size:' + fontSize + 'px!important}';
  const normal = s => String(s || '').toLowerCase().split(/[-_]/)[0];
  if (p && p.setOption && language) {
    try {
      const active = p.getOption && p.getOption('captions', 'track');
      if (!active || normal(active.languageCode) !== normal(language)) {
        p.loadModule('captions');
        p.setOption('captions', 'track', {languageCode: language});
      }
    } catch (e) {}
  }
  return true;
}
