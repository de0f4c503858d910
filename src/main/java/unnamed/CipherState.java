/*
 * Holds a flat set of long fields and nothing else: there is no constructor, method or check, so
 * every field starts at zero and code in this package reads and writes them directly.
 * BlockTransform.processBlock takes only the block and key arrays, so any instance of this class
 * that the steps work on reaches them some other way. Any order between steps that share one
 * instance comes from their callers, since nothing here enforces it.
 */
package unnamed;

/**
 * The words the bitsliced steps mix in place. Each bit position of a word is one lane, so one pass
 * of a step runs 64 independent instances at once; the steps share one state and read what the
 * previous step left.
 */
final class CipherState {
    /**
     * slice0 through slice188 make 189 mutable longs; this class does no synchronization of its
     * own, so if one instance is shared across threads, the callers handle visibility between
     * them.
     */
    long slice0, slice1, slice2, slice3, slice4, slice5, slice6, slice7, slice8, slice9;
    long slice10, slice11, slice12, slice13, slice14, slice15, slice16, slice17, slice18, slice19;
    long slice20, slice21, slice22, slice23, slice24, slice25, slice26, slice27, slice28, slice29;
    long slice30, slice31, slice32, slice33, slice34, slice35, slice36, slice37, slice38, slice39;
    long slice40, slice41, slice42, slice43, slice44, slice45, slice46, slice47, slice48, slice49;
    long slice50, slice51, slice52, slice53, slice54, slice55, slice56, slice57, slice58, slice59;
    long slice60, slice61, slice62, slice63, slice64, slice65, slice66, slice67, slice68, slice69;
    long slice70, slice71, slice72, slice73, slice74, slice75, slice76, slice77, slice78, slice79;
    long slice80, slice81, slice82, slice83, slice84, slice85, slice86, slice87, slice88, slice89;
    long slice90, slice91, slice92, slice93, slice94, slice95, slice96, slice97, slice98, slice99;
    long slice100, slice101, slice102, slice103, slice104, slice105, slice106, slice107, slice108, slice109;
    long slice110, slice111, slice112, slice113, slice114, slice115, slice116, slice117, slice118, slice119;
    long slice120, slice121, slice122, slice123, slice124, slice125, slice126, slice127, slice128, slice129;
    long slice130, slice131, slice132, slice133, slice134, slice135, slice136, slice137, slice138, slice139;
    long slice140, slice141, slice142, slice143, slice144, slice145, slice146, slice147, slice148, slice149;
    long slice150, slice151, slice152, slice153, slice154, slice155, slice156, slice157, slice158, slice159;
    long slice160, slice161, slice162, slice163, slice164, slice165, slice166, slice167, slice168, slice169;
    long slice170, slice171, slice172, slice173, slice174, slice175, slice176, slice177, slice178, slice179;
    long slice180, slice181, slice182, slice183, slice184, slice185, slice186, slice187, slice188;
    long A, B, C, D, F, G, H, I, J, K, L, M, N, O, P, Q;
    long S, T, V, W, X, Y, a, aA, aB, aC, aD, aE, aG, aH, aI, aJ;
    long aK, aL, aN, aO, aP, aQ, aR, aS, aT, aU, aV, aW, aX, aY, aZ, aa;
    long ab, ac, ae, af, ag, ah, ai, aj, ak, al, am, an, ao, ap, aq, ar;
    long as, at, au, av, aw, ax, ay, az, b, bA, bB, bC, bD, bE, bF, bG;
    long bH, bI, bJ, bK, bL, bM, bN, bO, bP, bQ, bR, bT, bU, bV, bW, bX;
    long bY, bZ, ba, bb, bc, bd, be, bg, bh, bi, bj, bk, bl, bm, bn, bo;
    long bp, bq, br, bs, bt, bu, bv, bw, bx, by, bz, c, cb, cc, cd, ce;
    long cf, cg, ch, ci, d, e, f, g, h, i, j, k, l, n, o, p;
    long q, r, s, t, u, v, w, x, y, z;
}
