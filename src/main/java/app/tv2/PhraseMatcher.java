/*
 * Splits text into word tokens while merging recognised multiword expressions into single tokens.
 * These are idioms, English phrasal verbs and verb-object-adjective patterns, and each merged
 * token is labelled with a canonical form. findIdioms normalises the language tag and tokenises
 * the whole text. It then collects candidate spans by running the static rule tables as regexes
 * over it, keeps a non-overlapping subset, and stitches the result back together. The gaps between
 * kept spans are re-tokenised through addTokens and tokenize, with offsets shifted back into the
 * full string. tokenize uses locale word breaking for zh, ja, ko and th and a character scanner
 * otherwise, and addTrimmedToken is where every plain token is trimmed and recorded.
 */
package app.tv2;

import java.text.BreakIterator;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import app.util.CommonHelpers;

/**
 * Declared abstract and holds only static members, so callers use it through its static methods
 * and the two shared tables built at class initialisation.
 */
public abstract class PhraseMatcher {
    /**
     * Each rule pairs a lowercase language code with a regex and the canonical label that stands
     * for any matched text. findIdioms uses only the rules whose code equals the requested
     * language, or all of them for an empty or "auto" request. The "id" and "ms" entries are
     * identical, so an "auto" run yields two candidates with the same span and only one survives
     * the overlap pass. Several patterns, such as the zh, ja, ko and th ones, omit \b and so also
     * match inside longer runs of text.
     */
    public static final List idiomRules = Arrays.asList(createRule("en", "\\blook(?:s|ed|ing)?\\s+forward\\s+to\\b", "look forward to"), createRule("en", "\\blook(?:s|ed|ing)?\\s+out\\s+for\\b", "look out for"), createRule("en", "\\blook(?:s|ed|ing)?\\s+down\\s+on\\b", "look down on"), createRule("en", "\\blook(?:s|ed|ing)?\\s+up\\s+to\\b", "look up to"), createRule("en", "\\blook(?:s|ed|ing)?\\s+back\\s+on\\b", "look back on"), createRule("en", "\\bget(?:s|ting)?\\s+rid\\s+of\\b|\\bgot\\s+rid\\s+of\\b", "get rid of"), createRule("en", "\\bput(?:s|ting)?\\s+up\\s+with\\b", "put up with"), createRule("en", "\\bget(?:s|ting)?\\s+along\\s+with\\b|\\bgot\\s+along\\s+with\\b", "get along with"), createRule("en", "\\blook(?:s|ed|ing)?\\s+after\\b", "look after"), createRule("en", "\\blook(?:s|ed|ing)?\\s+at\\b", "look at"), createRule("en", "\\blook(?:s|ed|ing)?\\s+for\\b", "look for"), createRule("en", "\\blook(?:s|ed|ing)?\\s+into\\b", "look into"), createRule("en", "\\blook(?:s|ed|ing)?\\s+through\\b", "look through"), createRule("en", "\\blook(?:s|ed|ing)?\\s+(?:around|round)\\b", "look around"), createRule("en", "\\bturn(?:s|ed|ing)?\\s+off\\b", "turn off"), createRule("en", "\\b(?:lean|leans|leaned|leant|leaning)\\s+on\\b", "lean on"), createRule("en", "\\b(?:strap|straps|strapped|strapping)\\s+in\\b", "strap in"), createRule("en", "\\b(?:take|takes|taken|took|taking)\\s+off\\b", "take off"), createRule("en", "\\b(?:take|takes|taken|took|taking)\\s+out\\b", "take out"), createRule("en", "\\bpick(?:s|ed|ing)?\\s+up\\b", "pick up"), createRule("en", "\\b(?:give|gives|given|gave|giving)\\s+up\\b", "give up"), createRule("en", "\\bwork(?:s|ed|ing)?\\s+out\\b", "work out"), createRule("en", "\\b(?:figure|figures|figured|figuring)\\s+out\\b", "figure out"), createRule("en", "\\bfind(?:s|ing)?\\s+out\\b|\\bfound\\s+out\\b", "find out"), createRule("en", "\\b(?:carry|carries|carried|carrying)\\s+out\\b", "carry out"), createRule("en", "\\brun(?:s|ning)?\\s+into\\b|\\bran\\s+into\\b", "run into"), createRule("en", "\\b(?:come|comes|came|coming)\\s+across\\b", "come across"), createRule("en", "\\bup\\s+to\\b", "up to"), createRule("en", "\\bcome\\s+on\\b", "come on"), createRule("en", "\\byou\\s+know\\b", "you know"), createRule("en", "\\bget\\s+out\\b", "get out"), createRule("en", "\\bhang\\s+on\\b", "hang on"), createRule("en", "\\bhold\\s+on\\b", "hold on"), createRule("en", "\\bno\\s+way\\b", "no way"), createRule("en", "\\bof\\s+course\\b", "of course"), createRule("en", "\\bought\\s+to\\b", "ought to"), createRule("en", "\\bi\\s+mean\\b", "I mean"), createRule("en", "\\bkind\\s+of\\b", "kind of"), createRule("en", "\\bsort\\s+of\\b", "sort of"), createRule("en", "\\bpit\\s+stop\\b", "pit stop"),
            createRule("es", "\\b(?:(?:me|te|se|nos|os)\\s+)?(?:doy|das|da|damos|dais|dan|di|diste|dio|dimos|disteis|dieron|daba|dabas|daban|dar|darse)\\s+cuenta\\b", "darse cuenta"), createRule("es", "\\b(?:echo|echas|echa|echamos|echan|echar)\\s+de\\s+menos\\b", "echar de menos"), createRule("es", "\\b(?:llevo|llevas|lleva|llevamos|llevan|llevar)\\s+a\\s+cabo\\b", "llevar a cabo"), createRule("es", "\\bo\\s+sea\\b", "o sea"), createRule("fr", "\\b(?:se\\s+)?(?:rendre|rends|rend|rendons|rendez|rendent|rendu)\\s+compte\\b", "se rendre compte"), createRule("fr", "\\b(?:avoir|ai|as|a|avons|avez|ont|avais|avait)\\s+besoin\\s+de\\b", "avoir besoin de"), createRule("fr", "\\bdu\\s+coup\\b", "du coup"), createRule("fr", "\\ben\\s+fait\\b", "en fait"), createRule("pt", "\\b(?:(?:me|te|se|nos)\\s+)?(?:dou|da|damos|dao|dei|deu|dar)\\s+conta\\b", "dar-se conta"), createRule("pt", "\\b(?:faco|fazes|faz|fazemos|fazem|fiz|fez|fazer)\\s+sentido\\b", "fazer sentido"), createRule("it", "\\b(?:rendersi|mi\\s+rendo|ti\\s+rendi|si\\s+rende|ci\\s+rendiamo|si\\s+rendono|reso)\\s+conto\\b", "rendersi conto"), createRule("it", "\\b(?:avere|ho|hai|ha|abbiamo|avete|hanno)\\s+bisogno\\s+di\\b", "avere bisogno di"), createRule("it", "\\b(?:prendere|prendo|prendi|prende|prendiamo|prendono|preso)\\s+in\\s+giro\\b", "prendere in giro"), createRule("de", "\\bAngst\\s+haben\\b", "Angst haben"), createRule("de", "\\bBescheid\\s+sagen\\b", "Bescheid sagen"), createRule("de", "\\bRücksicht\\s+nehmen\\b", "Rücksicht nehmen"), createRule("ru", "\\b(?:иметь|имею|имеешь|имеет|имеем|имеют|имел|имела)\\s+в\\s+виду\\b", "иметь в виду"), createRule("ru", "\\bвс[её]\\s+равно\\b", "всё равно"), createRule("zh", "没办法|沒有辦法|没有办法", "没有办法"), createRule("zh", "看起来|看起來", "看起来"), createRule("ja", "気をつけ(?:る|て|た|ます)", "気をつける"), createRule("ja", "役に立(?:つ|った|ちます)", "役に立つ"), createRule("ko", "마음에\\s*들(?:다|어|었어|어요|었습니다)", "마음에 들다"), createRule("ko", "상관\\s*없(?:다|어|어요|습니다)", "상관없다"), createRule("hi", "ध्यान\\s+रख(?:ना|ता|ती|ते|ो)", "ध्यान रखना"), createRule("hi", "कोई\\s+बात\\s+नहीं", "कोई बात नहीं"), createRule("ar", "في\\s+الواقع", "في الواقع"), createRule("ar", "على\\s+الأقل", "على الأقل"), createRule("ar", "لا\\s+بأس", "لا بأس"), createRule("tr", "\\bfark\\s+et(?:mek|ti|tim|tin|iyor|miş)?\\b", "fark etmek"), createRule("tr", "\\ben\\s+azından\\b", "en azından"), createRule("vi", "\\bthật\\s+ra\\b", "thật ra"), createRule("vi", "\\bkhông\\s+sao\\b", "không sao"), createRule("vi", "\\bcó\\s+vẻ\\b", "có vẻ"), createRule("pl", "\\bmieć\\s+na\\s+myśli\\b", "mieć na myśli"), createRule("pl", "\\btak\\s+naprawdę\\b", "tak naprawdę"), createRule("nl", "\\brekening\\s+houden\\s+met\\b", "rekening houden met"), createRule("nl", "\\bin\\s+feite\\b", "in feite"), createRule("sv", "\\bta\\s+hand\\s+om\\b", "ta hand om"), createRule("sv", "\\bi\\s+själva\\s+verket\\b", "i själva verket"), createRule("no", "\\bta\\s+vare\\s+på\\b", "ta vare på"), createRule("no", "\\bfaktisk\\s+talt\\b", "faktisk talt"), createRule("da", "\\btage\\s+sig\\s+af\\b", "tage sig af"), createRule("da", "\\bi\\s+virkeligheden\\b", "i virkeligheden"), createRule("fi", "\\bpitää\\s+huolta\\b", "pitää huolta"), createRule("fi", "\\bitse\\s+asiassa\\b", "itse asiassa"), createRule("el", "\\bστην\\s+πραγματικότητα\\b", "στην πραγματικότητα"), createRule("el", "\\bέχω\\s+ανάγκη\\b", "έχω ανάγκη"), createRule("he", "לשים\\s+לב", "לשים לב"), createRule("he", "למעשה", "למעשה"), createRule("id", "\\btidak\\s+apa-apa\\b", "tidak apa-apa"), createRule("id", "\\bterima\\s+kasih\\b", "terima kasih"), createRule("th", "ไม่เป็นไร", "ไม่เป็นไร"), createRule("th", "ความจริงแล้ว", "ความจริงแล้ว"), createRule("uk", "\\bмати\\s+на\\s+увазі\\b", "мати на увазі"), createRule("uk", "\\bнасправді\\b", "насправді"), createRule("fa", "در\\s+واقع", "در واقع"), createRule("fa", "به\\s+خاطر", "به خاطر"), createRule("bn", "মনে\\s+হয়", "মনে হয়"), createRule("bn", "কোনো\\s+সমস্যা\\s+নেই", "কোনো সমস্যা নেই"), createRule("ms", "\\btidak\\s+apa-apa\\b", "tidak apa-apa"), createRule("ms", "\\bterima\\s+kasih\\b", "terima kasih"), createRule("cs", "\\bdávat\\s+pozor\\b", "dávat pozor"), createRule("cs", "\\bve\\s+skutečnosti\\b", "ve skutečnosti"), createRule("ro", "\\ba\\s+avea\\s+grijă\\b", "a avea grijă"), createRule("ro", "\\bde\\s+fapt\\b", "de fapt"), createRule("hu", "\\bvigyázni\\s+valakire\\b", "vigyázni valakire"), createRule("hu", "\\bvalójában\\b", "valójában"));
    /**
     * Entries made with createInseparable, or with false, need the particle right after the verb.
     * Entries with true also accept one short object pronoun in between, as in "turn it off". A
     * particle may hold several words ("run out of"), which findIdioms turns into a
     * whitespace-tolerant pattern. A verb without its own case in findIdioms' switch gets regular
     * inflections derived there.
     */
    public static final List phrasalVerbs = Arrays.asList(createInseparable("ask", "around"), new PhrasalVerb("ask", "out", true), new PhrasalVerb("back", "up", true), new PhrasalVerb("blow", "up", true), createInseparable("break", "down"), createInseparable("break", "in"), createInseparable("break", "out"), createInseparable("break", "up"), new PhrasalVerb("bring", "back", true), new PhrasalVerb("bring", "up", true), new PhrasalVerb("call", "back", true), new PhrasalVerb("call", "off", true), createInseparable("call", "on"), createInseparable("calm", "down"), createInseparable("check", "in"), new PhrasalVerb("check", "out", true), new PhrasalVerb("cheer", "up", true), new PhrasalVerb("clean", "up", true), createInseparable("come", "across"), createInseparable("come", "out"), createInseparable("cut", "back"), new PhrasalVerb("cut", "down", true), new PhrasalVerb("cut", "off", true), new PhrasalVerb("cut", "out", true), new PhrasalVerb("drop", "off", true), createInseparable("end", "up"), createInseparable("fall", "apart"), createInseparable("fall", "behind"), createInseparable("fall", "down"), createInseparable("fall", "for"), createInseparable("fall", "out"), new PhrasalVerb("fill", "in", true), new PhrasalVerb("fill", "out", true), new PhrasalVerb("fill", "up", true), createInseparable("get", "away"), createInseparable("get", "back"), createInseparable("get", "by"), createInseparable("get", "in"), createInseparable("get", "off"), createInseparable("get", "on"), new PhrasalVerb("get", "over", true), createInseparable("get", "through"), createInseparable("get", "up"), new PhrasalVerb("give", "away", true), new PhrasalVerb("give", "back", true), createInseparable("give", "in"), new PhrasalVerb("give", "up", true), createInseparable("go", "ahead"), createInseparable("go", "away"), createInseparable("go", "back"), createInseparable("go", "down"), createInseparable("go", "off"), createInseparable("go", "on"), createInseparable("go", "out"), createInseparable("go", "over"), createInseparable("go", "through"), createInseparable("go", "up"), createInseparable("grow", "up"), new PhrasalVerb("hand", "in", true), new PhrasalVerb("hand", "out", true), new PhrasalVerb("hang", "up", true), new PhrasalVerb("hold", "back", true), new PhrasalVerb("hold", "off", true), createInseparable("hold", "on"), new PhrasalVerb("hold", "up", true), createInseparable("jump", "in"), createInseparable("keep", "on"), createInseparable("keep", "up"), new PhrasalVerb("let", "down", true), new PhrasalVerb("let", "in", true), new PhrasalVerb("let", "out", true), createInseparable("look", "out"), createInseparable("make", "out"), new PhrasalVerb("make", "up", true), createInseparable("pass", "away"), createInseparable("pass", "out"), new PhrasalVerb("pay", "back", true), new PhrasalVerb("point", "out", true), createInseparable("pull", "over"), new PhrasalVerb("put", "away", true), new PhrasalVerb("put", "back", true), new PhrasalVerb("put", "down", true), new PhrasalVerb("put", "off", true), new PhrasalVerb("put", "on", true), new PhrasalVerb("put", "out", true), createInseparable("run", "away"), createInseparable("run", "out"), createInseparable("run", "out of"), new PhrasalVerb("set", "up", true), new PhrasalVerb("show", "off", true), createInseparable("show", "up"), new PhrasalVerb("shut", "down", true), createInseparable("shut", "up"), createInseparable("stand", "out"), createInseparable("stand", "up"), createInseparable("take", "after"), new PhrasalVerb("take", "away", true), new PhrasalVerb("take", "back", true), new PhrasalVerb("take", "down", true), new PhrasalVerb("take", "in", true), new PhrasalVerb("take", "off", true), new PhrasalVerb("take", "on", true), new PhrasalVerb("take", "out", true), new PhrasalVerb("take", "over", true), new PhrasalVerb("take", "up", true), new PhrasalVerb("talk", "over", true), new PhrasalVerb("think", "over", true), new PhrasalVerb("throw", "away", true), new PhrasalVerb("throw", "out", true), createInseparable("throw", "up"), new PhrasalVerb("try", "on", true), new PhrasalVerb("try", "out", true), createInseparable("turn", "around"), new PhrasalVerb("turn", "down", true), new PhrasalVerb("turn", "off", true), new PhrasalVerb("turn", "on", true), new PhrasalVerb("turn", "up", true), new PhrasalVerb("wake", "up", true), new PhrasalVerb("wear", "out", true), new PhrasalVerb("work", "out", true), new PhrasalVerb("write", "down", true));

    /**
     * Narrows [start, end) by dropping characters that are neither letters nor digits at both
     * ends, so apostrophes and hyphens kept by the scanner in tokenize vanish at token edges. For
     * content "'tis-" over [0,5) the token is "tis" at [1,4). A range with no letter or digit
     * shrinks to nothing and adds no token. Offsets stay relative to content.
     */
    public static void addTrimmedToken(ArrayList tokens, String content, int start, int end) {
        while (start < end && !Character.isLetterOrDigit(content.charAt(start))) start += 1;
        while (end > start && !Character.isLetterOrDigit(content.charAt(end - 1))) end -= 1;
        if (end > start) tokens.add(new TextSpan(content.substring(start, end), start, end));
    }

    /**
     * Tokenises only content[start, end) and shifts each token's offsets by start so they index
     * the full string; with start 10, a token at [0,3) of the slice is recorded at [10,13). An
     * empty or inverted range adds nothing.
     */
    public static void addTokens(ArrayList tokens, String content, int start, int end, String language) {
        if (end > start) for (Object item : tokenize(content.substring(start, end), language)) {
            TextSpan token = (TextSpan) item;
            tokens.add(new TextSpan(token.text, token.start + start, token.end + start));
        }
    }

    /**
     * Returns TextSpans in text order with offsets into content. For zh, ja, ko and th it first
     * tries the locale word breaker, keeping segments that contain a letter or digit, and returns
     * that result only when it has at least two tokens. Otherwise zh switches to per-character
     * tokens. ja, ko and th fall through to the generic scanner below, which is also the only path
     * for every other code, including "" and "auto".
     */
    public static ArrayList tokenize(String content, String language) {
        // Scripts written without spaces are split with the locale's word breaker
        if ("zh".equals(language) || "ja".equals(language) || "ko".equals(language) || "th".equals(language)) {
            boolean contains;
            ArrayList tokens = new ArrayList();
            BreakIterator wordBreaks = BreakIterator.getWordInstance(Locale.forLanguageTag(language));
            wordBreaks.setText(content);
            // tokenStart always holds the previous boundary, so each pass examines exactly one
            // segment [tokenStart, tokenEnd).
            int tokenStart = wordBreaks.first();
            while (true) {
                int tokenEnd = wordBreaks.next();
                // -1 is BreakIterator.DONE, returned once the last boundary has been passed.
                if (tokenEnd != -1) {
                    contains = false;
                    // Segments made only of spaces or punctuation fail this scan and never become
                    // tokens.
                    for (int i = tokenStart; i < tokenEnd; i++) {
                        if (Character.isLetterOrDigit(content.charAt(i))) {
                            contains = true;
                            break;
                        }
                    }
                    if (contains) {
                        addTrimmedToken(tokens, content, tokenStart, tokenEnd);
                    }
                    tokenStart = tokenEnd;
                } else {
                    // Two or more word tokens count as a useful split; zero or one sends the
                    // string to a fallback.
                    if (tokens.size() > 1) {
                        return tokens;
                    }
                    // Chinese falls back to single characters when word breaking finds at most one word
                    if ("zh".equals(language)) {
                        ArrayList characters = new ArrayList();
                        // Each user-perceived character becomes its own candidate, so four Han
                        // characters yield four tokens; punctuation characters are skipped by the
                        // same letter-or-digit check.
                        BreakIterator characterBreaks = BreakIterator.getCharacterInstance(Locale.forLanguageTag(language));
                        characterBreaks.setText(content);
                        int tokenStart2 = characterBreaks.first();
                        while (true) {
                            int tokenEnd2 = characterBreaks.next();
                            if (tokenEnd2 != -1) {
                                contains = false;
                                for (int i2 = tokenStart2; i2 < tokenEnd2; i2++) {
                                    if (Character.isLetterOrDigit(content.charAt(i2))) {
                                        contains = true;
                                        break;
                                    }
                                }
                                if (contains) {
                                    addTrimmedToken(characters, content, tokenStart2, tokenEnd2);
                                }
                                tokenStart2 = tokenEnd2;
                            } else {
                                // Returned even when empty, so for zh the generic scanner never
                                // runs.
                                return characters;
                            }
                        }
                    }
                    // ja, ko and th leave the loop here and rescan the whole string with the
                    // generic scanner, discarding the word-breaker tokens.
                    break;
                }
            }
        }
        // A generic token is a maximal run of letters, digits, ASCII apostrophes, right single
        // quotes and hyphens, and any other character ends it. For "don't stop -- well-known" the
        // runs are "don't", "stop", "--" and "well-known", and trimming drops "--".
        ArrayList words = new ArrayList();
        // start is -1 between runs and the index of the run's first character inside one.
        int start = -1;
        for (int i3 = 0; i3 < content.length(); i3++) {
            char ch = content.charAt(i3);
            if (!Character.isLetterOrDigit(ch) && ch != '\'' && ch != '’' && ch != '-') {
                if (start >= 0) {
                    addTrimmedToken(words, content, start, i3);
                    start = -1;
                }
            } else if (start < 0) {
                start = i3;
            }
        }
        // Flushes a run that reaches the end of the string, since no separator closed it.
        if (start >= 0) {
            addTrimmedToken(words, content, start, content.length());
        }
        return words;
    }

    /**
     * Builds an entry whose particle must directly follow the verb, with no object in between.
     */
    public static PhrasalVerb createInseparable(String verb, String particle) {
        return new PhrasalVerb(verb, particle, false);
    }

    public static PatternRule createRule(String name, String pattern, String replacement) {
        // The flag value 66 is Pattern.CASE_INSENSITIVE (2) plus Pattern.UNICODE_CASE (64), so
        // case is ignored for non-ASCII letters too, as in the German and Cyrillic rules.
        return new PatternRule(name, Pattern.compile(pattern, 66), replacement);
    }

    /**
     * Returns the token list for content in which each kept match is one TextSpan. That span
     * carries the canonical label rather than the matched text but keeps the matched text's
     * offsets, so "looked at" becomes a token "look at". All other stretches are tokenised
     * normally. Text with no letter or digit returns an empty list, and text with no surviving
     * match returns the plain tokenisation.
     */
    public static ArrayList findIdioms(String content, String language) {
        // null becomes "", and any other tag is trimmed and lowercased with a fixed locale, so
        // "EN-us" continues as "en-us".
        String requested = language == null ? "" : language.trim().toLowerCase(Locale.US);
        int dash = requested.indexOf('-');
        int underscore = requested.indexOf('_');
        // sep is the earlier of the two separator indexes, or -1 when neither occurs; for
        // "pt-br_x" dash is 2, underscore 5 and sep 2, leaving "pt".
        int sep = dash < 0 ? underscore : underscore < 0 ? dash : Math.min(dash, underscore);
        // The test is sep > 0, so a tag that starts with a separator is kept whole and then
        // matches no rule code.
        if (sep > 0) requested = requested.substring(0, sep);
        ArrayList wholeList = tokenize(content, requested);
        // The plain tokenisation doubles as an early exit: text with no letter or digit returns
        // here before any pattern runs.
        if (wholeList.isEmpty()) return wholeList;
        ArrayList candidates = new ArrayList();
        for (PatternRule rule : (List<PatternRule>) idiomRules) {
            // An empty or "auto" request runs rules of every language; any other code runs only
            // its own rules, so an unknown code gets no idiom candidates.
            if (!requested.isEmpty() && !"auto".equals(requested) && !rule.name.equals(requested)) continue;
            // Every match of every rule is collected even when matches overlap one another;
            // conflicts are settled after sorting.
            Matcher patternMatcher = rule.pattern.matcher(content);
            while (patternMatcher.find()) candidates.add(new TextSpan(rule.replacement, patternMatcher.start(), patternMatcher.end()));
        }
        // Phrasal verbs and the object patterns are English only and run for "en", "" and "auto".
        if (requested.isEmpty() || "auto".equals(requested) || "en".equals(requested)) {
            for (PhrasalVerb pair : (List<PhrasalVerb>) phrasalVerbs) {
                List<String> forms;
                String verb = pair.verb;
                // Filled only by the y-ending branch of the default case below.
                String[] strArr = new String[4];
                switch (verb) {
                    case "blow":
                        forms = Arrays.asList("blow", "blows", "blew", "blown", "blowing");
                        break;
                    case "break":
                        forms = Arrays.asList("break", "breaks", "broke", "broken", "breaking");
                        break;
                    case "bring":
                        forms = Arrays.asList("bring", "brings", "brought", "bringing");
                        break;
                    case "come":
                        forms = Arrays.asList("come", "comes", "came", "coming");
                        break;
                    case "cut":
                        forms = Arrays.asList("cut", "cuts", "cutting");
                        break;
                    case "fall":
                        forms = Arrays.asList("fall", "falls", "fell", "fallen", "falling");
                        break;
                    case "get":
                        forms = Arrays.asList("get", "gets", "got", "gotten", "getting");
                        break;
                    case "give":
                        forms = Arrays.asList("give", "gives", "gave", "given", "giving");
                        break;
                    case "go":
                        forms = Arrays.asList("go", "goes", "went", "gone", "going");
                        break;
                    case "grow":
                        forms = Arrays.asList("grow", "grows", "grew", "grown", "growing");
                        break;
                    case "hang":
                        forms = Arrays.asList("hang", "hangs", "hung", "hanged", "hanging");
                        break;
                    case "hold":
                        forms = Arrays.asList("hold", "holds", "held", "holding");
                        break;
                    case "keep":
                        forms = Arrays.asList("keep", "keeps", "kept", "keeping");
                        break;
                    case "let":
                        forms = Arrays.asList("let", "lets", "letting");
                        break;
                    case "make":
                        forms = Arrays.asList("make", "makes", "made", "making");
                        break;
                    case "pay":
                        forms = Arrays.asList("pay", "pays", "paid", "paying");
                        break;
                    case "put":
                        forms = Arrays.asList("put", "puts", "putting");
                        break;
                    case "run":
                        forms = Arrays.asList("run", "runs", "ran", "running");
                        break;
                    case "set":
                        forms = Arrays.asList("set", "sets", "setting");
                        break;
                    case "shut":
                        forms = Arrays.asList("shut", "shuts", "shutting");
                        break;
                    case "show":
                        forms = Arrays.asList("show", "shows", "showed", "shown", "showing");
                        break;
                    case "stand":
                        forms = Arrays.asList("stand", "stands", "stood", "standing");
                        break;
                    case "take":
                        forms = Arrays.asList("take", "takes", "took", "taken", "taking");
                        break;
                    case "think":
                        forms = Arrays.asList("think", "thinks", "thought", "thinking");
                        break;
                    case "throw":
                        forms = Arrays.asList("throw", "throws", "threw", "thrown", "throwing");
                        break;
                    case "wake":
                        forms = Arrays.asList("wake", "wakes", "woke", "woken", "waking");
                        break;
                    case "wear":
                        forms = Arrays.asList("wear", "wears", "wore", "worn", "wearing");
                        break;
                    case "write":
                        forms = Arrays.asList("write", "writes", "wrote", "written", "writing");
                        break;
                    default:
                        // Regular inflections for verbs without an explicit form list
                        if (verb.endsWith("y") && !verb.matches(".*[aeiou]y$")) {
                            String base = verb.substring(0, verb.length() - 1);
                            strArr[0] = verb;
                            strArr[1] = CommonHelpers.concatPair(base, "ies");
                            strArr[2] = CommonHelpers.concatPair(base, "ied");
                            strArr[3] = verb.concat("ing");
                            forms = Arrays.asList(strArr);
                            break;
                        } else if (verb.endsWith("e")) {
                            // A final e is kept for the s and d forms and dropped before ing, so a
                            // verb such as "line" would give lines, lined and lining.
                            forms = Arrays.asList(verb, verb.concat("s"), verb.concat("d"), verb.substring(0, verb.length() - 1).concat("ing"));
                            break;
                        } else {
                            // Only "drop" and "stop" double their last consonant, giving the stem
                            // "dropp" for the ed and ing forms. Every other verb keeps its
                            // spelling, and a verb ending in s, such as "pass", takes "es" for its
                            // third-person form.
                            String consonant = ("drop".equals(verb) || "stop".equals(verb)) ? verb + verb.charAt(verb.length() - 1) : verb;
                            forms = Arrays.asList(verb, verb.endsWith("s") ? verb.concat("es") : verb.concat("s"), CommonHelpers.concatPair(consonant, "ed"), CommonHelpers.concatPair(consonant, "ing"));
                            break;
                        }
                }
                // Joins the forms into one regex alternation, such as
                // "take|takes|took|taken|taking" for take.
                StringBuilder alternatives = new StringBuilder();
                Iterator<String> it = forms.iterator();
                if (it.hasNext()) {
                    while (true) {
                        alternatives.append(it.next());
                        if (!it.hasNext()) {
                            break;
                        }
                        alternatives.append("|");
                    }
                }
                // Pattern.quote wraps the particle in \Q...\E. Replacing each space with \E\s+\Q
                // closes the literal, allows any whitespace run and reopens it, so "out of" also
                // matches "out   of".
                String replacementBody = Pattern.quote(pair.particle).replace(" ", "\\E\\s+\\Q");
                // Separable verbs may have a short object between verb and particle
                String particleBody = pair.separable ? "(?:\\s+(?:it|this|that|them|him|her|me|us|you|something|someone))?" : "";
                // For separable turn/off, the pattern accepts "turned off" and "Turning it off"
                // but not "turn the lights off", because only the listed pronouns may sit in
                // between. The closing \b stops "turn offer" from matching. A new pattern is
                // compiled for each entry on every call.
                Matcher phrasalMatcher = Pattern.compile("\\b(?:" + alternatives.toString() + ")" + particleBody + "\\s+" + replacementBody + "\\b", 66).matcher(content);
                while (phrasalMatcher.find()) {
                    // The label comes from the base verb and particle joined by a space via
                    // CommonHelpers.appendThree. The span covers the whole match, so "took it off"
                    // is one token labelled from take and off.
                    candidates.add(new TextSpan(CommonHelpers.appendThree(new StringBuilder(), pair.verb, " ", pair.particle), phrasalMatcher.start(), phrasalMatcher.end()));
                }
            }
            // Matches a verb, an object pronoun, an optional intensifier and a listed adjective,
            // as in "keeps them really warm". Group 1 is the verb form and group 2 the adjective.
            Matcher objectMatcher = Pattern.compile("\\b(hold|holds|held|holding|consider|considers|considered|considering|deem|deems|deemed|deeming|find|finds|found|make|makes|made|making|keep|keeps|kept|keeping|leave|leaves|left|leaving)\\s+(?:me|you|him|her|it|us|them|someone|somebody|something)(?:\\s+(?:absolutely|completely|entirely|fully|personally|really|totally))?\\s+(accountable|available|awake|clean|clear|closed|comfortable|free|guilty|happy|healthy|informed|open|prepared|quiet|ready|responsible|safe|secret|silent|stable|straight|strong|updated|warm|welcome|wrong)\\b", 66).matcher(content);
            while (objectMatcher.find()) {
                String verb2 = objectMatcher.group(1);
                String verbLower = verb2.toLowerCase(Locale.US);
                // Maps the verb form to its base by spelling. Anything that fails the earlier
                // tests can only be a leave form, since those are the last alternatives in group
                // 1. "kept" gives keep and "left" gives leave.
                String canonicalVerb = verbLower.matches("holds?|held|holding") ? "hold" : verbLower.startsWith("consider") ? "consider" : verbLower.startsWith("deem") ? "deem" : verbLower.matches("finds?|found") ? "find" : verbLower.matches("makes?|made|making") ? "make" : verbLower.matches("keeps?|kept|keeping") ? "keep" : "leave";
                // The label drops the pronoun and adverb: "keeps them really warm" becomes "keep
                // warm", while the span still covers all four words.
                candidates.add(new TextSpan(canonicalVerb + " " + objectMatcher.group(2).toLowerCase(Locale.US), objectMatcher.start(), objectMatcher.end()));
            }
        }
        // Keep preferred candidates first and drop any that overlap an already accepted one
        candidates.sort(Comparator.comparingInt(new IntKeyExtractor(0)).reversed().thenComparingInt(new IntKeyExtractor(1)));
        // List.sort is stable, so candidates with equal keys keep their insertion order. That
        // order is idiom rules in table order, then phrasal verbs, then object patterns.
        ArrayList selected = new ArrayList();
        for (Object item : candidates) {
            TextSpan candidate = (TextSpan) item;
            boolean overlaps = false;
            Iterator it2 = selected.iterator();
            while (true) {
                if (it2.hasNext()) {
                    TextSpan accepted = (TextSpan) it2.next();
                    // Ranges are half-open: [2,6) and [6,9) only touch, so both are kept, while
                    // [2,6) and [5,9) share index 5 and the later candidate is dropped.
                    if (candidate.start < accepted.end && accepted.start < candidate.end) {
                        overlaps = true;
                        break;
                    }
                } else {
                    break;
                }
            }
            if (!overlaps) selected.add(candidate);
        }
        // The stitching loop below needs the kept spans from left to right. Because kept spans
        // never overlap, each start is then at or past cursor.
        selected.sort(Comparator.comparingInt(new IntKeyExtractor(2)));
        // No match survived, so the plain tokenisation computed earlier is returned unchanged.
        if (selected.isEmpty()) return wholeList;
        ArrayList tokens = new ArrayList();
        int cursor = 0;
        for (Object item : selected) {
            TextSpan candidate = (TextSpan) item;
            addTokens(tokens, content, cursor, candidate.start, requested);
            tokens.add(candidate);
            cursor = candidate.end;
        }
        // Tokenises the tail after the last span; when that span ends the text, the range is empty
        // and nothing is added.
        addTokens(tokens, content, cursor, content.length(), requested);
        return tokens;
    }
}
