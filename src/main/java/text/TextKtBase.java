package text;

/**
 * Base of TextKt; the helpers themselves live in TextNumbers, TextMatching and TextTransforms.
 */
public class TextKtBase {
}
