/*
 * Starts the plug-in on a CraftServer whose plugins folder is a JUnit temporary folder, so each
 * test begins without a config.yml and gets the shipped default. Tests join players with chosen
 * permissions, then run ticks, commands, chat, quits, kicks or a stop on that server. They check
 * the team map, the packets kept on each player's connection and the messages each sender
 * received. editConfig rewrites the copied file as plain text, so a test can change a setting and
 * then reload it.
 */
package net.pelnovia.prefixsystem;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import net.minecraft.server.v1_8_R3.PacketPlayOutPlayerListHeaderFooter;
import net.minecraft.server.v1_8_R3.PacketPlayOutScoreboardTeam;
import net.pelnovia.eazynick.api.NickManager;
import net.pelnovia.prefixsystem.commands.PrefixSystemCommand;

import org.bukkit.craftbukkit.v1_8_R3.CraftServer;
import org.bukkit.entity.Player;
import org.bukkit.potion.PotionEffectType;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Drives the plug-in through the stand-in server, as its console does.
 */
public class PrefixSystemTest {

    /**
     * Two ranks and the fallback, in the TreeMap's key order: the zero-padded rank names sort
     * first and the name starting with 9s sorts last.
     */
    private static final List<String> TEAMS = Arrays.asList("0000001Rank", "0000002Rank", "999999999Default");
    /**
     * assertInfoShown matches each line as a substring, so other text around it in a message is
     * allowed.
     */
    private static final String[] INFO = {"§7Version§8: §e1.0.0", "§7Authors§8: §ePelnovia", "§7Resource page§8: §ehttps://pelnovia.net"};

    /**
     * TemporaryFolder gives each test a fresh plugins folder, so no config or data carries over
     * from another test.
     */
    @Rule
    public TemporaryFolder plugins = new TemporaryFolder();

    /**
     * otherPlugins names plug-ins registered as present, such as EazyNick, which switches on the
     * nick handling in the join listener.
     */
    private CraftServer start(String... otherPlugins) throws Exception {
        return new CraftServer(plugins.getRoot(), otherPlugins);
    }

    /**
     * Must match the data folder CraftServer builds from the plugins folder and the plug-in name.
     */
    private File config() {
        return new File(plugins.getRoot(), "PrefixSystem/config.yml");
    }

    /**
     * Replaces every occurrence in the whole file; if from is absent, the file is written back
     * unchanged and the later assertions fail.
     */
    private void editConfig(String from, String to) throws Exception {
        String text = new String(Files.readAllBytes(config().toPath()), StandardCharsets.UTF_8);
        Files.write(config().toPath(), text.replace(from, to).getBytes(StandardCharsets.UTF_8));
    }

    /**
     * The permissions are set before the join event fires, so the join listener already sees them
     * when it picks the team.
     */
    private Player join(CraftServer server, String name, String... permissions) throws Exception {
        Player player = new Player(name, permissions);
        server.join(player);
        return player;
    }

    private Map<String, List<String>> members() {
        return PrefixSystem.getInstance().getTeamUtils().getTeamMembers();
    }

    /**
     * Keeps the team packets in send order and drops the tab list header and footer packets.
     */
    private List<PacketPlayOutScoreboardTeam> teamPackets(Player player) {
        return player.playerConnection.packets.stream().filter(packet -> packet instanceof PacketPlayOutScoreboardTeam)
                .map(packet -> (PacketPlayOutScoreboardTeam) packet).collect(Collectors.toList());
    }

    private void assertInfoShown(Player player) {
        for (String line : INFO)
            assertTrue(line, player.messages.stream().anyMatch(message -> message.contains(line)));
    }

    @Test
    public void enableCreatesConfigBuildsTeamsAndRegistersCommand() throws Exception {
        CraftServer server = start();

        assertTrue(config().isFile());
        assertEquals(TEAMS, new ArrayList<>(members().keySet()));
        assertTrue(server.plugin.getCommand("prefixsystem").getExecutor() instanceof PrefixSystemCommand);
        // The enable message comes first on the console, which is why later tests read their own
        // message at index 1.
        assertEquals("§8[§aPrefixSystem§8] §eThe system has been §aenabled§7!", server.console.messages.get(0));
    }

    @Test
    public void tickSendsHeaderFooterTeamsAndNames() throws Exception {
        // The header assertion below expects the viewer's own name.
        CraftServer server = start("PlaceholderAPI");
        Player alice = join(server, "Alice", "rank.admin");
        Player bob = join(server, "Bob");
        // Alice cannot see Bob, so her footer counts 1 online player while Bob's counts 2.
        alice.hidden.add(bob);

        server.tick(1);

        // Index 0 is the header and footer packet, so within a tick it goes out before the team
        // packets.
        PacketPlayOutPlayerListHeaderFooter aliceTab = (PacketPlayOutPlayerListHeaderFooter) alice.playerConnection.packets.get(0);
        PacketPlayOutPlayerListHeaderFooter bobTab = (PacketPlayOutPlayerListHeaderFooter) bob.playerConnection.packets.get(0);
        assertEquals("§6Welcome, §eAlice§6!", aliceTab.a.toString());
        assertEquals("§7Online: §a1", aliceTab.b.toString());
        assertEquals("§7Online: §a2", bobTab.b.toString());

        List<PacketPlayOutScoreboardTeam> packets = teamPackets(bob);
        // Three teams are each sent twice, first removed and then created, which gives 6 packets.
        assertEquals(6, packets.size());
        for (int i = 0; i < 6; i++) {
            // i / 2 walks TEAMS, and i % 2 gives mode 1 on even i and 0 on odd i; for example, i =
            // 3 is the create packet of 0000002Rank.
            assertEquals(TEAMS.get(i / 2), packets.get(i).a);
            assertEquals(i % 2 == 0 ? 1 : 0, packets.get(i).h);
        }
        // Index 1 is the create packet of 0000001Rank, the admin team holding Alice.
        assertEquals("§4Admin §8| §4", packets.get(1).c);
        assertEquals(Collections.singletonList("Alice"), packets.get(1).g);
        assertEquals(" §e*", packets.get(3).d);
        assertEquals(Collections.singletonList("Bob"), packets.get(5).g);

        assertEquals("§4Admin §8| §4Alice", alice.getPlayerListName());
        // The chat name uses its own prefix and suffix, so the display name ends in §r while the
        // list name does not.
        assertEquals("§4Admin §8| §4Alice§r", alice.getDisplayName());
        assertEquals("§7Bob", bob.getPlayerListName());
    }

    @Test
    public void commandShowsInformation() throws Exception {
        CraftServer server = start();
        Player alice = join(server, "Alice", "prefixsystem.reload");

        server.command("Alice", "prefixsystem");

        assertInfoShown(alice);
    }

    @Test
    public void reloadPicksUpChangedFileOnlyWithPermission() throws Exception {
        CraftServer server = start();
        Player alice = join(server, "Alice", "rank.admin");
        editConfig("&4Admin", "&cOwner");

        // Alice lacks prefixsystem.reload, so she only gets the info lines and the old prefix
        // survives the tick.
        server.command("Alice", "prefixsystem", "reload");
        server.tick(1);

        assertInfoShown(alice);
        assertEquals("§4Admin §8| §4Alice", alice.getPlayerListName());

        // The console holds every permission, so this reload goes through.
        server.command("console", "prefixsystem", "reload");
        server.tick(20);

        assertEquals("§8[§aPrefixSystem§8] §eThe configuration file has been reloaded§7!", server.console.messages.get(1));
        assertEquals("§cOwner §8| §4Alice", alice.getPlayerListName());
    }

    @Test
    public void disableRemovesEveryTeam() throws Exception {
        CraftServer server = start();
        Player alice = join(server, "Alice");

        server.stop();

        List<PacketPlayOutScoreboardTeam> packets = teamPackets(alice);
        // No tick ran, so every team packet Alice holds comes from the stop: one removal per team,
        // in TEAMS order.
        assertEquals(TEAMS, packets.stream().map(packet -> packet.a).collect(Collectors.toList()));
        assertTrue(packets.stream().allMatch(packet -> packet.h == 1));
        assertEquals("§8[§aPrefixSystem§8] §eThe system has been §cdisabled§7!", server.console.messages.get(1));
    }

    @Test
    public void firstMatchingRankWins() throws Exception {
        CraftServer server = start();
        // rank.admin pairs with the first team, 0000001Rank, and is checked first, so Carol lands
        // there whatever order her permissions are listed in.
        join(server, "Carol", "rank.vip", "rank.admin");
        join(server, "Dave", "rank.vip");

        assertEquals(Collections.singletonList("Carol"), members().get("0000001Rank"));
        assertEquals(Collections.singletonList("Dave"), members().get("0000002Rank"));
    }

    @Test
    public void invisibleAndNickedPlayersLeaveTheirTeam() throws Exception {
        CraftServer server = start("EazyNick");
        Player alice = join(server, "Alice", "rank.admin");
        Player bob = join(server, "Bob", "rank.admin");
        // One tick first, so both players start out with the admin prefix.
        server.tick(1);

        // Alice turns invisible and Bob is nicked; after 20 ticks both are out of the admin team
        // and their list names carry no prefix.
        alice.effects.add(PotionEffectType.INVISIBILITY);
        new NickManager(bob).nickPlayer("Zed");
        server.tick(20);

        assertTrue(members().get("0000001Rank").isEmpty());
        assertEquals("Alice", alice.getPlayerListName());
        assertEquals("Zed", bob.getPlayerListName());
    }

    @Test
    public void joinPutsPlayerIntoTeamUnlessNicked() throws Exception {
        CraftServer server = start("EazyNick");
        // Bob is nicked before he joins, so his name is already Zed when the join listener checks
        // him.
        Player bob = new Player("Bob", "rank.admin");
        new NickManager(bob).nickPlayer("Zed");

        join(server, "Alice", "rank.admin");
        server.join(bob);

        assertEquals(Collections.singletonList("Alice"), members().get("0000001Rank"));
    }

    @Test
    public void quitAndKickTakePlayerOut() throws Exception {
        CraftServer server = start();
        join(server, "Alice", "rank.admin");
        join(server, "Bob");

        server.quit("Alice");
        server.kick("Bob");

        // Quit and kick each remove the name from the team the permissions pick, which leaves all
        // three teams empty.
        assertTrue(members().values().stream().allMatch(List::isEmpty));
    }

    @Test
    public void chatFormatIsReplacedOnlyWhenEnabled() throws Exception {
        CraftServer server = start();
        join(server, "Bob");

        // The message's % must survive String.format as a single %, which the listener's %%
        // escaping gives.
        assertEquals("Bob §8» §7100% sure", server.chat("Bob", "100% sure"));

        editConfig("ReplaceChatFormat: true", "ReplaceChatFormat: false");
        server.command("console", "prefixsystem", "reload");

        assertEquals("<Bob> 100% sure", server.chat("Bob", "100% sure"));
    }
}
