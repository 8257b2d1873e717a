/*
 * Counts terms per category in a character trie and answers the DictionaryModel queries from it. A
 * Builder collects counts in its own trie, with categories indexed in first-seen order. create()
 * copies each term that passes the pruning predicate into a new trie whose count arrays follow the
 * sorted category list, summing the totals on the way. Lookups walk that trie, and iteration runs
 * the same depth-first traversal, turning each count array into CategoryEntries with entries().
 * The model's nodes and count arrays are all new, so later calls on the builder leave a created
 * model unchanged.
 */
package ws.alnodex.classification.text;

import java.io.Serializable;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Deque;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;

import ws.alnodex.core.Category;
import ws.alnodex.core.CategoryEntries;
import ws.alnodex.helper.collection.AbstractIterator2;

/**
 * A {@link DictionaryModel} that keeps its terms in a character trie, so terms with a common
 * prefix share nodes. Create it with {@link Builder}.
 */
public final class DictionaryTrieModel implements DictionaryModel {

    private static final long serialVersionUID = 1L;

    /** A trie node: its children by character (sorted), and the counts by category index of the term ending here. */
    private static final class Node implements Serializable {

        private static final long serialVersionUID = 1L;

        /**
         * Keys stay sorted so binarySearch works, and children[i] is the child for keys[i]; counts
         * stays null on nodes where no term ends, which is how lookup and traversal tell a mere
         * prefix from a term.
         */
        char[] keys = new char[0];
        Node[] children = new Node[0];
        long[] counts;

        Node child(char key, boolean create) {
            int index = Arrays.binarySearch(keys, key);
            if (index >= 0 || !create) {
                return index >= 0 ? children[index] : null;
            }
            // A miss gives -(insertion point) - 1; e.g. keys "ac" and key 'b' give -2, so index 1,
            // and the arrays grow to "abc" with the new node in the middle.
            index = -index - 1;
            char[] newKeys = new char[keys.length + 1];
            Node[] newChildren = new Node[keys.length + 1];
            System.arraycopy(keys, 0, newKeys, 0, index);
            System.arraycopy(children, 0, newChildren, 0, index);
            System.arraycopy(keys, index, newKeys, index + 1, keys.length - index);
            System.arraycopy(children, index, newChildren, index + 1, keys.length - index);
            newKeys[index] = key;
            newChildren[index] = new Node();
            keys = newKeys;
            children = newChildren;
            return newChildren[index];
        }

        /**
         * Follows one child per character; without create it returns null at the first missing
         * character, and an empty term yields this node itself.
         */
        Node find(String term, boolean create) {
            Node node = this;
            for (int i = 0; i < term.length() && node != null; i++) {
                node = node.child(term.charAt(i), create);
            }
            return node;
        }

    }

    /**
     * A node reached in traversal together with the characters on the path to it, which is the
     * term when the node has counts.
     */
    private record Frame(Node node, String prefix) {
    }

    private final String name;
    private final FeatureSetting featureSetting;
    private final List<String> categories;
    private final Node root;
    /**
     * Both are indexed by position in the sorted category list, as are the counts arrays of this
     * model's nodes.
     */
    private final long[] documentCounts, termCounts;
    private final int numUniqTerms, numEntries;

    private DictionaryTrieModel(Builder builder) {
        this.name = builder.name;
        this.featureSetting = builder.featureSetting;
        List<String> sorted = new ArrayList<>(builder.categories);
        Collections.sort(sorted);
        this.categories = Collections.unmodifiableList(sorted);
        // index in the builder -> index here
        int[] map = builder.categories.stream().mapToInt(sorted::indexOf).toArray();
        // E.g. builder categories [sports, arts] sort to [arts, sports], giving map [1, 0]; the
        // categories field has to be set before the loop below because entries() reads it.
        this.documentCounts = remap(builder.documentCounts, map);
        this.termCounts = new long[sorted.size()];
        this.root = new Node();
        int terms = 0, entries = 0;
        // Terms arrive in sorted order; each one the pruning strategy rejects is left out of the
        // new trie and of every total.
        for (Iterator<Frame> it = terms(builder.root); it.hasNext();) {
            Frame frame = it.next();
            // A term first seen before later categories were added has a shorter counts array than
            // map; remap leaves the missing categories at 0.
            long[] counts = remap(frame.node.counts, map);
            if (builder.pruningStrategy.test(entries(counts))) {
                root.find(frame.prefix, true).counts = counts;
                terms++;
                for (int i = 0; i < counts.length; i++) {
                    termCounts[i] += counts[i];
                    // Only positive counts are entries, so a term counted in two categories adds
                    // 2.
                    entries += counts[i] > 0 ? 1 : 0;
                }
            }
        }
        this.numUniqTerms = terms;
        this.numEntries = entries;
    }

    /**
     * Puts counts[i] at result[map[i]]; e.g. counts [5, 2] with map [1, 0] give [2, 5].
     */
    private static long[] remap(long[] counts, int[] map) {
        long[] result = new long[map.length];
        for (int i = 0; i < counts.length; i++) {
            result[map[i]] = counts[i];
        }
        return result;
    }

    /**
     * Only positive counts become entries, in sorted category order, so an empty or all-zero array
     * gives empty entries.
     */
    private CategoryEntries entries(long[] counts) {
        Map<String, Long> map = new LinkedHashMap<>();
        for (int i = 0; i < counts.length; i++) {
            if (counts[i] > 0) {
                map.put(categories.get(i), counts[i]);
            }
        }
        return CategoryEntries.fromCounts(map);
    }

    /** The nodes that end a term, with the term, in sorted order. */
    private static Iterator<Frame> terms(Node start) {
        // Depth-first with an explicit stack: children are pushed last key first so the smallest
        // key is popped next, and a node is returned before its children, so "ab" comes before
        // "abc" and "abc" before "ac".
        Deque<Frame> stack = new ArrayDeque<>();
        stack.push(new Frame(start, ""));
        return new AbstractIterator2<Frame>() {
            @Override
            protected Frame getNext() {
                while (!stack.isEmpty()) {
                    Frame frame = stack.pop();
                    for (int i = frame.node.keys.length - 1; i >= 0; i--) {
                        stack.push(new Frame(frame.node.children[i], frame.prefix + frame.node.keys[i]));
                    }
                    // Nodes without counts are only prefixes; the loop keeps popping until it
                    // reaches a term or the stack is empty.
                    if (frame.node.counts != null) {
                        return frame;
                    }
                }
                return finished();
            }
        };
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public FeatureSetting getFeatureSetting() {
        return featureSetting;
    }

    @Override
    public List<String> getCategories() {
        return categories;
    }

    @Override
    public int getNumUniqTerms() {
        return numUniqTerms;
    }

    @Override
    public int getNumEntries() {
        return numEntries;
    }

    @Override
    public CategoryEntries getCategoryEntries(String term) {
        Node node = root.find(term, false);
        // An unknown term, or one that is only a prefix of known terms, gets empty entries.
        return entries(node == null || node.counts == null ? new long[0] : node.counts);
    }

    @Override
    public CategoryEntries getDocumentCounts() {
        return entries(documentCounts);
    }

    @Override
    public CategoryEntries getTermCounts() {
        return entries(termCounts);
    }

    @Override
    public Iterator<DictionaryEntry> iterator() {
        // Each call starts a new traversal; a term's entries are built when next() returns it.
        Iterator<Frame> frames = terms(root);
        return new Iterator<DictionaryEntry>() {
            @Override
            public boolean hasNext() {
                return frames.hasNext();
            }

            @Override
            public DictionaryEntry next() {
                Frame frame = frames.next();
                CategoryEntries entries = entries(frame.node.counts);
                return new DictionaryEntry() {
                    @Override
                    public String getTerm() {
                        return frame.prefix;
                    }

                    @Override
                    public CategoryEntries getCategoryEntries() {
                        return entries;
                    }
                };
            }
        };
    }

    @Override
    public String toString() {
        return "DictionaryTrieModel [name=" + name + ", terms=" + numUniqTerms + ", categories=" + categories + "]";
    }

    /**
     * Collects documents or whole dictionaries; {@link #create()} makes the model, keeping the
     * terms whose entries the pruning strategy accepts.
     */
    public static final class Builder {

        private String name;
        private FeatureSetting featureSetting;
        /**
         * By default every term is kept.
         */
        private Predicate<? super CategoryEntries> pruningStrategy = entries -> true;
        /**
         * Categories in first-seen order; indices into documentCounts and node counts refer to
         * this list until create() sorts it.
         */
        private final List<String> categories = new ArrayList<>();
        private final Node root = new Node();
        private long[] documentCounts = new long[0];

        public Builder setName(String name) {
            this.name = name;
            return this;
        }

        public Builder setFeatureSetting(FeatureSetting featureSetting) {
            this.featureSetting = featureSetting;
            return this;
        }

        /** @param pruningStrategy Accepts the entries of the terms to keep. */
        public Builder setPruningStrategy(Predicate<? super CategoryEntries> pruningStrategy) {
            this.pruningStrategy = pruningStrategy;
            return this;
        }

        private int categoryIndex(String category) {
            int index = categories.indexOf(category);
            if (index == -1) {
                categories.add(category);
                // Grows documentCounts so it has a slot for each category.
                documentCounts = Arrays.copyOf(documentCounts, categories.size());
                index = categories.size() - 1;
            }
            return index;
        }

        private void addCount(String term, int category, long count) {
            Node node = root.find(term, true);
            // A node's counts grow only when the node is touched, to the number of categories
            // known then, which is why they can be shorter than the category list.
            if (node.counts == null || node.counts.length < categories.size()) {
                node.counts = Arrays.copyOf(node.counts == null ? new long[0] : node.counts, categories.size());
            }
            node.counts[category] += count;
        }

        /**
         * Adds a document: its category and each of its distinct terms count <code>weight</code> more.
         *
         * @return This builder.
         */
        public Builder addDocument(Collection<String> terms, String category, int weight) {
            int index = categoryIndex(category);
            documentCounts[index] += weight;
            // The set drops repeats, so a term counts once per document: terms [a, b, a] with
            // weight 2 add 2 to a, 2 to b and 2 to the category's documents.
            for (String term : new HashSet<>(terms)) {
                addCount(term, index, weight);
            }
            return this;
        }

        /**
         * Adds the counts of a model to the ones collected.
         *
         * @return This builder.
         */
        public Builder addDictionary(DictionaryModel model) {
            for (Category category : model.getDocumentCounts()) {
                int index = categoryIndex(category.getName());
                documentCounts[index] += category.getCount();
            }
            for (DictionaryEntry entry : model) {
                for (Category category : entry.getCategoryEntries()) {
                    // Categories known only from term counts still get an index here, with a
                    // document count of 0.
                    addCount(entry.getTerm(), categoryIndex(category.getName()), category.getCount());
                }
            }
            return this;
        }

        /**
         * The builder's trie is only read here, so the builder can go on collecting and create
         * again.
         */
        public DictionaryTrieModel create() {
            return new DictionaryTrieModel(this);
        }

    }

}
