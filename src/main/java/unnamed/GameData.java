package unnamed;

/**
 * 游戏数据：菜单文字、宝物、地图坐标与关卡剧情
 */
public final class GameData {

    /**
     * The list shown after main-menu entries 0 and 1: story mode, traditional mode, back.
     */
    public static final String[] modeNames = { "故事模式", "传统模式", "返回" };

    public static final String noSaveText = "没有存档";

    /**
     * In-game menu. The code matches the last item (quit) and the one before it (sound) by
     * position.
     */
    public static final String[] menuItems = { "继续游戏", "游戏帮助", "保存游戏", "读取游戏", "声音设置", "退出游戏" };

    public static final String[] messages = { "没有存档" };

    /**
     * {name, description} for each treasure, in the order of SudokuArcadeScreen's effects.
     */
    public static final String[][] itemTexts = {
        { "沙漏", "时间倒流，找回限时的百分之五。" },
        { "幸运星", "随机填好一个空格。" },
        { "放大镜", "填好光标所在的格子。" },
        { "怀表", "时间倒流，找回限时的百分之十。" },
        { "橡皮擦", "改正一个填错的格子。" },
        { "魔法书", "换一道简单些的题目，每关只能用一次。" },
        { "水晶球", "换一道更简单的题目，每关只能用一次。" },
        { "红笔", "此后填入的数字有冲突时标成红色。" },
        { "眼镜", "看一眼所有填错的格子。" }
    };

    public static final int[] itemPrices = { 20, 30, 40, 40, 50, 60, 80, 30, 50 };

    /**
     * Map points: 0 is the shop, 1 to 5 are the levels.
     */
    public static final int[] mapPointX = { 22, 62, 104, 30, 72, 106 };
    public static final int[] mapPointY = { 28, 22, 42, 72, 84, 104 };

    /**
     * Chapter 0 is the shop, 1 to 5 the story before each level. Chapter 6 is the locked-point
     * message, which MapScreen still indexes, so its row stays.
     */
    public static final String[][] storyTexts = {
        { "欢迎光临，需要些什么宝物？" },
        { "小陵，又见面了！这次我可是有备而来。", "哼，上次输给我的人还敢来？", "少废话，比一比就知道了！" },
        { "这里就是图书馆吧，听说有位才女。", "安静！想挑战我就先解开这道题。" },
        { "操场上的女孩好有活力。", "跑得快不如算得快，来吧！" },
        { "音乐教室里传来了琴声……", "能打断我练琴，你可要有真本事。" },
        { "终于见到学生会长了。", "擅闯校园的送货员，让我亲自来收拾你！", "胜负就在这一局！" },
        {}
    };

    /**
     * One portrait for each story text of chapters 0 to 5: -1 none, 0 the hero, 1 to 5 a girl.
     */
    public static final int[][] portraitIndices = {
        { -1 },
        { 0, 1, 0 },
        { 0, 2 },
        { 0, 3 },
        { 0, 4 },
        { 0, 5, 0 }
    };
}
