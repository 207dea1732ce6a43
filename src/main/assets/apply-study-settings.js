/* (config): keeps the study settings ({youtubeSubtitleSyncOffsetSeconds,
   youtubeAutoPauseOffsetSeconds}) where the other page scripts read them. */
(config) => {
  window[Symbol.for('dualsub.config')] = Object.assign({}, config);
  return true;
}
