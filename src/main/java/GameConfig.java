/**
 * Gathers the game's fixed values as static final fields: byte codes, small integer constants,
 * resource name lists, a 176 by 182 screen size, coordinate tables and the Chinese text shown to
 * the player, split into arrays of lines. The class has no methods and no mutable state, so other
 * classes read its fields directly. The arrays are public and final, which fixes each reference
 * but not its elements.
 */
public final class GameConfig
{
	/**
	 * NONE at -1 is kept apart from EMPTY at 0. The byte codes after them run 1 to 12 and 40 to
	 * 46, all within the byte range.
	 */
	public static final byte NONE = -1;
	public static final byte EMPTY = 0;
	public static final byte TYPE_1 = 1;
	public static final byte TYPE_2 = 2;
	public static final byte TYPE_3 = 3;
	public static final byte TYPE_4 = 4;
	public static final byte TYPE_5 = 5;
	public static final byte TYPE_6 = 6;
	public static final byte TYPE_7 = 7;
	public static final byte TYPE_8 = 8;
	public static final byte TYPE_9 = 9;
	public static final byte TYPE_10 = 10;
	public static final byte TYPE_11 = 11;
	public static final byte TYPE_12 = 12;
	
	public static final byte TYPE_40 = 40;
	public static final byte TYPE_41 = 41;
	public static final byte TYPE_43 = 43;
	public static final byte TYPE_44 = 44;
	public static final byte TYPE_45 = 45;

	public static final byte TYPE_46 = 46;
	
	public static final int TWO = 2;

	public static final int FOUR = 4;

	public static final int SIX = 6;

	public static final int EIGHT = 8;

	public static final int TEN = 10;

	public static final int THREE = 3;

	public static final int FIVE = 5;
	
	public static final int MINUS_TWENTY_TWO = -22;
	
	public static final int MINUS_TWENTY_ONE = -21;
	
	public static final int ZERO = 0;

	public static final byte MODE_NONE = 0;

	public static final byte MODE_A = 1;

	public static final byte MODE_B = 2;
	
	public static final String[] SPLASH_NAMES=new String[]
	{
		"soco40",
		"bbox50",
		"Monternet"
	};	

	public static final String[] TITLE_NAMES=new String[]
	{
		"title"
	};

	public static final String TILE_NAME = "bjcd";
	
	public static final String[] SCENE_IMAGES = new String[] {
		"sky", "mtl", "cloud1","cloud2",
		"ground", "background1", "background2","tree",
        "tree0", "tree1", "tree2", "tree3",
        "tree4", "tree5", "tree6","logo",
		"ground1", "Stars","Stars1","Stars2"};

	/**
	 * Twenty-nine names: four ending in sc, then groups of five numbered 1 to 5 for the prefixes
	 * bb, cb, lb, pb and tuzi. The first four groups share their first letter with one of the sc
	 * names.
	 */
	public static final String[] SPRITE_NAMES = new String[]{
	
	"bsc","csc","lsc","psc","bb1","bb2","bb3","bb4","bb5",
	"cb1","cb2","cb3","cb4","cb5","lb1","lb2","lb3","lb4","lb5","pb1","pb2","pb3","pb4","pb5",
	"tuzi1","tuzi2","tuzi3","tuzi4","tuzi5"};

	public static final String END_GAME_PROMPT = "结束当前游戏？";
	
	public static final String[] THANKS_TEXT = new String[]
    {
	    "感谢您使用了",
	    "示例软件产品"
    };
	/**
	 * Text is pre-split into short lines, one array element per line, with empty strings serving
	 * as blank lines between sections.
	 */
	public static final String[] BACKGROUND_STORY = new String[]
	{
		"游戏背景:",
		"裴宝宝是个超女的铁杆",
		"迷。  有一天裴宝宝没",
		"事兜风时发现超女们正",
		"在努力学开车。  裴宝",
		"宝刚想索要签名，超女",
		"们便提出了只和飞车高",
		"手交朋友的条件。为了",
		"能够获得美女们的青睐",
		"，裴宝宝立刻开始了一",
		"场轰轰烈烈的飚车追女",
		"大行动。", "", "",
		
		"游戏操作:",
		"左软键 返回",
		"右软键 确定/弹出菜单",
		"数字键5 确定",
		"导航键上/数字键2 向上",
		"导航键左/数字键4 向左",
		"导航键右/数字键6 向右",
		"导航键上/数字键8 向下",
		
		"游戏中",
		"导航键上/数字键2 加速",
		"导航键左/数字键4 向左",
		"导航键右/数字键6 向右",
		"", "",
		
		"星网的客服电话:",
		"010-5550100",
		"",
		"星网的客服EMAIL:",
		"support@publisher.example",
		"",
		"",
		""
	};
	public static final String[] CREDITS_TEXT = new String[]
	{
		"版权所有：",
		"示例软件有限公司",
		"公司网站：",
		"www.studio.example",
		"制作人：阿明",
		"程序：coder",
		"美术：Alex",
		"策划：阿明",
		"音乐：小林",
		"测试：示例测试",
		"发行商:",
		"星网无线代理发行",
		"发行商网站：",
		"http://mbox.publisher.example",
		"开发商:",
		"示例软件有限公司",
		"客服Email:",
		"support@publisher.example",
		"客服电话:",
		"010-5550100",
		""
	};

	public static final int SCREEN_WIDTH = 176;

    public static final int SCREEN_HEIGHT = 182;
	
	/**
	 * Equals minus half of SCREEN_WIDTH, since 176 / 2 = 88.
	 */
	public static final int MINUS_EIGHTY_EIGHT = -88;
	
	public static final int NINETY = 90;
	
	public static final int HEIGHT_264 = 264;
	
	public static final int FOUR_ALT = 4;
	
	public static final int EIGHT_ALT = 8;
	
	public static final int THREE_ALT = 3;
	
	public static final int TWO_ALT = 2;
	
	public static final int TWO_ALT2 = 2;
	
	public static final int SIX_ALT = 6;
	public static final int FIVE_ALT = 5;
	public static final int SIX_ALT2 = 6;
	public static final byte HUNDRED = 100;
	public static final byte FIVE_BYTE = 5;
	public static final int ONE = 1;
	
	public static final int[] MENU_WORD_ROWS = new int[]{0,1,2,3,4,5};
	/**
	 * Shares the entries 2 and 4 with MENU_WORD_ROWS and adds 6 and 7, which that array does not
	 * hold.
	 */
	public static final int[] PAUSE_WORD_ROWS = new int[]{6,2,4,7};
	public static final int[] BRANCH_ARRAY = new int[]{0,2,0,1,0};
	
	/**
	 * Twenty-eight pairs, written one per line as first value then second value. Every first value
	 * is below SCREEN_WIDTH, the largest being 138, and every second value is below SCREEN_HEIGHT,
	 * the largest being 169.
	 */
	public static final int[] MAP_POINTS = new int[]{
		42,8,
		34,23,
		50,23,
		66,23,
		42,38,
		58,38,
		19,61,
		34,53,
		50,53,
		34,69,
		33,94,
		48,102,
		33,110,
		58,116,		
		96,136,
		112,136,
		128,136,		
		120,152,
		137,152,
		125,169,		
		138,121,
		130,105,
		110,70,
		121,55,
		109,43,
		88,49,
		74,38,
		82,23};
	/**
	 * Three pairs, (63,62), (128,71) and (91,153), each equal to the first pair of BOX_A_POINTS,
	 * BOX_B_POINTS and BOX_C_POINTS in turn.
	 */
	public static final int[] LEFT_POINTS=new int[] {63,62, 128,71, 91,153};
	/**
	 * Eight pairs built from the first LEFT_POINTS pair: four corners of a 12 by 12 square from
	 * (63,62) to (75,74), then four corners of that square grown by 2 on each side, from (61,60)
	 * to (77,76). The B and C tables repeat this from their own start pairs.
	 */
	public static final int[] BOX_A_POINTS=new int[] {63,62,75,62,63,74,75,74,61,60,77,60,61,76,77,76};
	public static final int[] BOX_B_POINTS=new int[] {128,71,140,71,128,83,140,83,126,69,142,69,126,85,142,85};
	public static final int[] BOX_C_POINTS=new int[] {91,153,103,153,91,165,103,165,89,151,105,151,89,167,105,167};
	
	/**
	 * Each DIALOG array lists its lines in order and ends with an empty string entry.
	 */
	public static final String[] DIALOG_A={
	"甜甜你真靓啊，能做我的女朋友吗？我可是你的忠实粉丝噢！",
	"做你的女朋友？不行！",
	"为什么？",
	"我正在练习开赛车，可没有时间谈朋友，除非……除非你能胜过我",
	""
	};

	public static final String[] DIALOG_B={
	"哈哈，我赢了，现在能做我的女朋友了吧！",
	"呜呜！人家还在上学了，老师说好学生不能谈恋爱，你再等我几年吧……嘻嘻",
	"呼呼……不和你玩了，我去找飞飞去了",
	""
	};

	public static final String[] DIALOG_C = {
	"呜呜，我连个小女生都胜不了，去买豆腐撞死算了",
	"嬉嬉，宝宝不要气馁，再来一次吧",
	""
	};

	public static final String[] DIALOG_D = {
	"这不是刚刚胜了甜甜的宝宝吗，怎么来我这也想和我比赛吗？",
	"鄙人正是胜了超女甜甜的大名鼎定，鼎鼎大名，风流倜傥，英俊无比的裴宝宝。飞飞怎么你也想和我赛一场吗？",
	"来就来，谁怕谁",
	""
	};

	public static final String[] DIALOG_E = {
   	"哈哈，我又赢了，大名鼎定，鼎鼎大名，风流倜傥，英俊无比的裴宝宝再次获胜，开心开心真开心",
	"嘿……技不如人，看来我还要多练练",
	""
	};
	public static final String[] DIALOG_F = {
	"超女还真有两下，看来我要找我师傅苏码贺多练练，回头再来找你比",
	"那我等着你噢",
	""
	};

	public static final String[] DIALOG_G = {
	"偶就是胜了超女的大名鼎定，鼎鼎大名，风流倜傥，英俊无比的裴宝宝。开心开心，真开心，咿！那不是香香吗？嘿，美女在开车啊，要我教教你吗？",
	"你是谁啊？",
	"偶就是大名鼎定，鼎鼎大名，风流倜傥，英俊无比的裴宝宝。",
	"原来就你是欺负偶两姐妹的裴宝宝啊，今天你到这来，是不是又想和我比赛啊！",
	"正是如此！",
	"哈哈，来的正好，我正好给我姐妹报仇……",
	""
	};

	public static final String[] DIALOG_H = {
	"又胜了，又胜了，大名鼎定，鼎鼎大名，风流倜傥，英俊无比的裴宝宝好厉害噢！哈哈……",
	"看来超女的时代要被取代了，真不甘心啊，呜呜",
	""
	};
	
	public static final String[] DIALOG_I = {
	"流年不利啊，师傅教的本事连超女都胜不过，看来偶要另寻名师了",
	"看你还敢欺负我滴姐妹吗",
	""
	};	
}
