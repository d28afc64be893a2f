/*
 * Trie node whose data array holds a count in data[0] followed by characters. getKey() returns
 * every character after data[0], getSuffix() those past the first data[0] of them, e.g.
 * {2,'a','b','c'} gives "abc" and "c". startsWith() needs prefix to have at least data[0] + 1
 * entries, and matches() compares whole arrays, data[0] included.
 */
package unnamed;

	public final class TrieNode {
		public char[] data;
		public char prefixLength;
		public TrieNode firstChild;
		public TrieNode nextSibling;
		public String text;
		public String label;

		public String getKey() {
			return new String(data, 1, data.length-1);
		}

		public String getSuffix() {
			if (data[0] != 0) {
				return new String(data, data[0]+1, data.length-data[0]-1);
			}
			else {
				return new String(data, 1, data.length-1);
			}
		}

		public boolean startsWith(char[] prefix) {
			if (data[0] == prefix[0]) {
				char length = data[0];

				for (char i = 1; i <= length; i++) {
					if (data[i] != prefix[i])
						return false;
				}

				return true;
			}

			return false;
		}

		public boolean matches(char[] key) {
			char length = (char)data.length;

			if (length == key.length) {
				for (char i = 0; i < length; i++) {
					if (data[i] != key[i])
						return false;
				}

				return true;
			}

			return false;
		}
	}
