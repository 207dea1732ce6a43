/* (direction): D-pad navigation on a web page. left/right/up/down move focus to the nearest
   visible control that way (or scroll); enter clicks it, or for a text field returns
   {type: 'keyboard', x, y, viewportWidth} so the app taps it and the keyboard opens. 'account'
   opens the account menu. Returns false when nothing could be done. */
(direction) => {
  const visible = e => {
    const r = e.getBoundingClientRect();
    return r.width > 0 && r.height > 0 && r.bottom > 0 && r.right > 0 && r.top < innerHeight
      && r.left < innerWidth && getComputedStyle(e).visibility !== 'hidden';
  };
  if (direction === 'account') {
    const button = document.querySelector('ytm-topbar-menu-button-renderer button,#avatar-btn,button[aria-label*="ccount"]');
    if (button && visible(button)) { button.click(); return true; }
    return false;
  }
  const controls = Array.from(document.querySelectorAll(
    'a[href],button,input,textarea,select,[tabindex]:not([tabindex="-1"]),[role="button"]'))
    .filter(e => !e.disabled && visible(e));
  const current = document.activeElement && document.activeElement !== document.body ? document.activeElement : null;
  if (!current || !visible(current)) {
    if (!controls.length) return false;
    controls[0].focus();
    return true;
  }
  if (direction === 'enter') {
    if (current.matches('input,textarea,[contenteditable="true"]')) {
      const r = current.getBoundingClientRect();
      return {type: 'keyboard', x: r.left + r.width / 2, y: r.top + r.height / 2, viewportWidth: innerWidth};
    }
    current.click();
    return true;
  }
  const c = current.getBoundingClientRect(), cx = c.left + c.width / 2, cy = c.top + c.height / 2;
  const horizontal = direction === 'left' || direction === 'right';
  let best = null, bestScore = Infinity;
  for (const e of controls) {
    if (e === current || e.contains(current) || current.contains(e)) continue;
    const r = e.getBoundingClientRect(), dx = r.left + r.width / 2 - cx, dy = r.top + r.height / 2 - cy;
    const along = direction === 'left' ? -dx : direction === 'right' ? dx : direction === 'up' ? -dy : dy;
    if (along <= 1) continue;
    const score = along + 2 * (horizontal ? Math.abs(dy) : Math.abs(dx));
    if (score < bestScore) { bestScore = score; best = e; }
  }
  if (best) {
    best.focus({preventScroll: true});
    best.scrollIntoView({block: 'nearest', inline: 'nearest'});
    return true;
  }
  if (direction === 'down') { scrollBy(0, innerHeight / 2); return true; }
  if (direction === 'up' && scrollY > 0) { scrollBy(0, -innerHeight / 2); return true; }
  return false;
}
