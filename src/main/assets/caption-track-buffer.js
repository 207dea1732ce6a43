/* Runs at document start on YouTube pages. Keeps the caption track that the player fetches
   (/api/timedtext, json3) as cues {start, end, text} in seconds on
   window[Symbol.for('dualsub.captionTrack')] = {id, language, cues, reliable, restored, ignored}. */
(() => {
  const KEY = Symbol.for('dualsub.captionTrack');
  if (window[KEY]) return;
  const buffer = window[KEY] = {id: '', language: '', cues: [], reliable: false, restored: false, ignored: ''};
  const take = (url, body) => {
    let u;
    try { u = new URL(url, location.href); } catch (e) { return; }
    if (!u.pathname.includes('/api/timedtext')) return;
    let data;
    try { data = JSON.parse(body); } catch (e) { buffer.ignored = 'format'; return; }
    const cues = [];
    for (const ev of data.events || []) {
      const text = (ev.segs || []).map(s => s.utf8 || '').join('').replace(/\s+/g, ' ').trim();
      if (!text || !(ev.dDurationMs > 0)) continue;
      const start = ev.tStartMs / 1000;
      cues.push({start, end: start + Math.min(ev.dDurationMs, 60000) / 1000, text: text.slice(0, 500)});
    }
    cues.sort((a, b) => a.start - b.start);
    Object.assign(buffer, {
      id: u.searchParams.get('v') || '',
      language: u.searchParams.get('tlang') || u.searchParams.get('lang') || '',
      cues,
      reliable: u.searchParams.get('kind') !== 'asr',
      restored: false,
      ignored: cues.length ? '' : 'empty'
    });
  };
  const originalFetch = window.fetch;
  window.fetch = function (input) {
    const result = originalFetch.apply(this, arguments);
    const url = typeof input === 'string' ? input : input && input.url;
    if (url && String(url).includes('/api/timedtext')) {
      result.then(r => r.clone().text()).then(t => take(String(url), t)).catch(() => {});
    }
    return result;
  };
  const originalOpen = XMLHttpRequest.prototype.open;
  XMLHttpRequest.prototype.open = function (method, url) {
    if (String(url).includes('/api/timedtext')) {
      this.addEventListener('load', () => take(String(url), this.responseText));
    }
    return originalOpen.apply(this, arguments);
  };
})();
