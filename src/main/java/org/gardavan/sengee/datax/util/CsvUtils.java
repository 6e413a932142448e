/*
 * Guesses the layout of a delimited text line: which separator it uses and, when fields are
 * quoted, which enclosure characters. analyzeFeature tokenizes the line, merges runs of symbol
 * tokens, folds words and non-separator symbols into text tokens, counts each remaining symbol
 * string and scores it, and the highest score picks the FormatFeature. isHeader separately tells
 * whether every cell of a row parses as a MOQL variable, as a header row would.
 */
package org.gardavan.sengee.datax.util;

import java.io.Serializable;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.gardavan.base.lang.BiCircularList;
import org.gardavan.base.lang.IntWrapper;
import org.gardavan.datax.parser.TextParser;
import org.gardavan.datax.parser.TextToken;
import org.gardavan.datax.parser.TextType;
import org.gardavan.datax.util.text.DataxCharUtils;
import org.gardavan.moql.MoqlException;
import org.gardavan.moql.Operand;
import org.gardavan.moql.engine.MoqlEngine;
import org.gardavan.moql.operand.variable.Variable;

public abstract class CsvUtils {
	/**
	 * Single characters accepted as separators; they split merged text in mergeTextTokens and form
	 * the middle of enclosure-separator strings.
	 */
	protected static char[] separatorChars = new char[] { ',', ';', '^', ' ',
			'\t' };

	protected static boolean inCharArray(char ch, char[] charArray) {
		for (int i = 0; i < charArray.length; i++) {
			if (charArray[i] == ch) {
				return true;
			}
		}
		return false;
	}

	/**
	 * True only when every segment is non-empty and MoqlEngine turns it into a Variable; a
	 * constant, any other operand or a parse failure gives false, and an empty collection gives
	 * true.
	 */
	public static final boolean isHeader(Collection<String> segs) {
		for (String seg : segs) {
			if (seg == null || seg.isEmpty()) {
				return false;
			}
			try {
				Operand operand = MoqlEngine.createOperand(seg);
				if (operand instanceof Variable) {
					continue;
				}
			} catch (MoqlException e) {
				return false;
			}
			return false;
		}
		return true;
	}

	/**
	 * Same test as the collection form, for an array.
	 */
	public static final boolean isHeader(String[] segs) {
		for (String seg : segs) {
			if (seg == null || seg.isEmpty()) {
				return false;
			}
			try {
				Operand operand = MoqlEngine.createOperand(seg);
				if (operand instanceof Variable) {
					continue;
				}
			} catch (MoqlException e) {
				return false;
			}
			return false;

		}
		return true;
	}

	public static FormatFeature analyzeFeature(String line) {
		TextParser textParser = new TextParser();
		BiCircularList<TextToken> textTokens = textParser.parse(line);
		List<TextToken> listTokens = mergeSymbols(textTokens);
		listTokens = mergeTextTokens(listTokens);
		Map<String, IntWrapper> countSymbols = countSymbols(listTokens);
		// Counts are divided by the token count of the unmerged parse, so scores are relative to
		// the length of the line.
		Map<String, Double> scoreMap = score(countSymbols, textTokens.size());
		return analyzerFeature(scoreMap);
	}

	protected static FormatFeature analyzerFeature(Map<String, Double> scoreMap) {
		// Picks the highest score; on a tie the entry met first in HashMap order wins.
		Map.Entry<String, Double> bestEntry = null;
		for (Map.Entry<String, Double> entry : scoreMap.entrySet()) {
			if (bestEntry == null) {
				bestEntry = entry;
				continue;
			}
			if (bestEntry.getValue().doubleValue() < entry.getValue().doubleValue()) {
				bestEntry = entry;
			}
		}
		// no symbol found in the line
		if (bestEntry == null) {
			return null;
		}
		FormatFeature formatFeature = new FormatFeature();
		// A one-char key, or a doubled char such as ",,", is taken as the separator itself.
		if (bestEntry.getKey().length() == 1
				|| isSeparatorStr(bestEntry.getKey())) {
			formatFeature.setSeparator(bestEntry.getKey());
		} else if (isEncSepStr(bestEntry.getKey())) {
			// A closing char then a separator, such as "\",": the begin enclosure is derived from
			// the end char.
			formatFeature.setEndEnclosure(bestEntry.getKey().charAt(0));
			formatFeature.setSeparator(bestEntry.getKey().substring(1));
			formatFeature.setBeginEnclosure(DataxCharUtils
					.getReservedPunctutaion(formatFeature.getEndEnclosure()));
		} else if (isEncSepEncStr(bestEntry.getKey())) {
			// The key is read as end enclosure, separator, start enclosure: the closing char of
			// the previous field, the separator, then the opening char of the next.
			formatFeature.setBeginEnclosure(bestEntry.getKey().charAt(2));
			formatFeature.setSeparator(bestEntry.getKey().substring(1, 2));
			formatFeature.setEndEnclosure(bestEntry.getKey().charAt(0));
		} else {
			return null;
		}
		return formatFeature;
	}

	protected static Map<String, Double> score(
			Map<String, IntWrapper> countSymbols, int textTokenSize) {
		Map<String, Double> scoreMap = new HashMap<String, Double>();
		for (Map.Entry<String, IntWrapper> entry : countSymbols.entrySet()) {
			// The score is count / textTokenSize, weighted by the shape of the key: a single ","
			// seen 3 times among 12 tokens scores 3/12*0.5 = 0.125, while "\",\"" seen 3 times
			// scores 3/12*20 = 5, so quoted separators outrank bare ones.
			double d = 1;
			IntWrapper intWrapper = countSymbols.get(entry.getKey());
			d = d * intWrapper.getValue() / textTokenSize;
			if (entry.getKey().length() == 1) {
				d *= 0.5;
			} else if (entry.getKey().length() == 2) {
				if (entry.getKey().equals("\",")) {
					d *= 10;
				} else if (isSeparatorStr(entry.getKey())) {
					d *= 0.8;
				} else if (isEncSepStr(entry.getKey())) {
					d *= 0.9;
				} else {
					d *= 0.1;
				}
			} else {
				if (entry.getKey().equals("\",\"")) {
					d *= 20;
				} else if (isEncSepEncStr(entry.getKey())) {
					// keeps its base score
				} else {
					d *= 0.1;
				}
			}
			scoreMap.put(entry.getKey(), d);
		}
		return scoreMap;
	}

	/**
	 * Collapses each run of adjacent Symbol tokens into one token, so a quote followed by a comma
	 * becomes a single two-char symbol.
	 */
	protected static List<TextToken> mergeSymbols(
			BiCircularList<TextToken> textTokens) {
		List<TextToken> mTextTokens = new LinkedList<TextToken>();
		List<TextToken> tmpTokens = new LinkedList<TextToken>();
		for (TextToken token : textTokens) {
			if (token.getTokenType().getMainType() == TextType.Symbol) {
				tmpTokens.add(token);
			} else {
				if (tmpTokens.size() > 0) {
					mTextTokens.add(TextToken.merge(tmpTokens.iterator()));
					tmpTokens = new LinkedList<TextToken>();
				}
				mTextTokens.add(token);
			}
		}
		if (tmpTokens.size() > 0) {
			mTextTokens.add(TextToken.merge(tmpTokens.iterator()));
		}
		return mTextTokens;
	}

	protected static List<TextToken> mergeTextTokens(List<TextToken> textTokens) {
		List<TextToken> mTextTokens = new LinkedList<TextToken>();
		List<TextToken> tmpTokens = new LinkedList<TextToken>();
		for (TextToken token : textTokens) {
			// Symbols that stay separate are a single separator char or a run of two or three
			// chars; a single non-separator char or a run longer than three is folded into the
			// surrounding text, as are all non-Symbol tokens.
			if (token.getTokenType().getMainType() == TextType.Symbol) {
				if (token.getToken().length() == 1) {
					if (!inCharArray(token.getToken().charAt(0),
							separatorChars)) {
						tmpTokens.add(token);
						continue;
					}
					if (tmpTokens.size() > 0) {
						mTextTokens.add(TextToken.merge(tmpTokens.iterator()));
						tmpTokens = new LinkedList<TextToken>();
					}
					mTextTokens.add(token);
				} else if (token.getToken().length() > 3) {
					tmpTokens.add(token);
				} else {
					if (tmpTokens.size() > 0) {
						mTextTokens.add(TextToken.merge(tmpTokens.iterator()));
						tmpTokens = new LinkedList<TextToken>();
					}
					mTextTokens.add(token);
				}
			} else {
				tmpTokens.add(token);
			}
		}
		if (tmpTokens.size() > 0) {
			mTextTokens.add(TextToken.merge(tmpTokens.iterator()));
		}
		return mTextTokens;
	}

	/**
	 * Tallies how often each distinct Symbol token string occurs; non-Symbol tokens are ignored.
	 */
	protected static Map<String, IntWrapper> countSymbols(
			List<TextToken> textTokens) {
		Map<String, IntWrapper> symbolCounter = new HashMap<String, IntWrapper>();
		StringBuilder token = new StringBuilder();
		for (TextToken textToken : textTokens) {
			if (textToken.getTokenType().getMainType() == TextType.Symbol) {
				IntWrapper intWrapper = symbolCounter.get(textToken.getToken());
				if (intWrapper == null) {
					intWrapper = new IntWrapper(0);
					symbolCounter.put(textToken.getToken(), intWrapper);
				}
				intWrapper.setValue(intWrapper.getValue() + 1);
			}
		}
		return symbolCounter;
	}

	/**
	 * Two identical chars, such as ";;".
	 */
	protected static boolean isSeparatorStr(String token) {
		if (token.length() != 2) {
			return false;
		}
		return token.charAt(0) == token.charAt(1);
	}

	/**
	 * Two chars: a closing punctuation according to DataxCharUtils, followed by a separator char.
	 */
	protected static boolean isEncSepStr(String token) {
		if (token.length() != 2) {
			return false;
		}
		if (!DataxCharUtils.isEndPunctutaions(token.charAt(0))) {
			return false;
		}
		return inCharArray(token.charAt(1), separatorChars);
	}

	protected static boolean isEncSepEncStr(String token) {
		if (token.length() != 3) {
			return false;
		}

		if (!DataxCharUtils.isEndPunctutaions(token.charAt(0))) {
			return false;
		}

		if (!inCharArray(token.charAt(1), separatorChars)) {
			return false;
		}

		return DataxCharUtils.isStartPunctutaions(token.charAt(2));
	}

	/**
	 * Result of analyzeFeature; the enclosure chars stay '\0' when only a separator was found.
	 */
	public static class FormatFeature implements Serializable {
		String separator;
		char beginEnclosure;
		char endEnclosure;

		public String getSeparator() {
			return separator;
		}

		public void setSeparator(String separator) {
			this.separator = separator;
		}

		public char getBeginEnclosure() {
			return beginEnclosure;
		}

		public void setBeginEnclosure(char beginEnclosure) {
			this.beginEnclosure = beginEnclosure;
		}

		public char getEndEnclosure() {
			return endEnclosure;
		}

		public void setEndEnclosure(char endEnclosure) {
			this.endEnclosure = endEnclosure;
		}
	}
}
