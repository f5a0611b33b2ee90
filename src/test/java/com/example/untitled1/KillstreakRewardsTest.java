package com.example.untitled1;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.Server;
import org.bukkit.World;
import org.bukkit.entity.Player;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.potion.PotionEffectType;
import org.bukkit.scoreboard.DisplaySlot;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

// Counted kills stay 10 or more blocks apart
class KillstreakRewardsTest {
    static final String REFUSED = "§cYou don't have permission to use this command!", TITLE = "§6=== Top Killstreaks ===";
    /**
     * JUnit makes a fresh instance for each test method by default, so every test gets its own
     * server, players and output.
     */
    final Server server = new Server();
    @TempDir
    File dir;
    JavaPlugin plugin;
    Player alice, bob;

    @BeforeEach
    void start() throws Exception {
        plugin = server.load(getClass().getClassLoader(), dir);
        alice = join("Alice", 0);
        bob = join("Bob", 50);
    }

    /**
     * Every joined player stands in world "world" at y = z = 0, so the distance between two
     * players is the gap in x: Alice at 0 and Bob at 50 are 50 apart.
     */
    Player join(String name, double x) {
        return server.join(name, new Location(new World("world"), x, 0, 0));
    }

    void kills(Player killer, Player victim, int count) {
        for (int i = 0; i < count; i++) server.die(victim, killer);
    }

    /**
     * Clearing first leaves only this command's replies; the list returned is the player's live
     * message list, so later messages would extend it.
     */
    List<String> run(Player player, String commandLine) {
        player.messages.clear();
        server.dispatchCommand(player, commandLine);
        return player.messages;
    }

    // Through config.yml and reload
    void set(String path, Object value) {
        // The value must be saved before the reload, which reads config.yml; the console sender
        // passes any permission check.
        plugin.getConfig().set(path, value);
        plugin.saveConfig();
        server.dispatchCommand(server, "killstreak reload");
    }

    int sidebar(Player player) {
        return player.getScoreboard().getObjective(DisplaySlot.SIDEBAR).getScore(player.getName()).getScore();
    }

    Path config() {
        return dir.toPath().resolve("plugins/KillstreakRewards/config.yml");
    }

    String items(Player player) {
        return player.getInventory().getContents().toString();
    }

    @Test
    void enableWritesConfigTitlesSidebarAndSchedulesCleanup() {
        assertTrue(Files.exists(config()));
        assertEquals("§6Killstreaks", alice.getScoreboard().getObjective(DisplaySlot.SIDEBAR).getDisplayName());
        assertEquals(6000, server.tasks.get(0).period);
        assertTrue(server.output.contains("[INFO] [KillstreakRewards] KillstreakRewards has been enabled!"));
    }

    @Test
    void joinShowsSidebarAndStreakSurvivesReconnect() {
        assertEquals(0, sidebar(bob));
        assertTrue(server.output.contains("sidebar: Bob 0"));
        server.die(bob, alice);
        // The stub derives the id from the name, so the rejoined Alice is a new Player object with
        // the same id, and her streak of 1 is still found.
        server.quit(alice);
        alice = join("Alice", 0);
        assertEquals(List.of("§6Your current killstreak: §e1"), run(alice, "killstreak"));
        int lines = server.output.size();
        server.dispatchCommand(server, "killstreak");
        assertEquals(lines, server.output.size());
    }

    @Test
    void killCountsOnSidebarAndLeaderboardKeepsBest() {
        kills(alice, bob, 2);
        // A death with no killer resets Alice from 2, yet the leaderboard keeps her best of 2
        // while her sidebar shows the new 1.
        server.die(alice, null);
        server.die(bob, alice);
        assertEquals(1, sidebar(alice));
        assertEquals(List.of(TITLE, "§e1. Alice: §62"), run(bob, "killstreak top"));
    }

    @Test
    void farmingNeedsBothQuickAndNear() {
        // Carol is 5 blocks from Alice, so two kills in a row are both near and quick: the first
        // counts and the second is flagged, leaving 1. Bob's kill makes 2, a zero interval lets a
        // near kill count for 3, and with the check off the last makes 4.
        Player carol = join("Carol", 5);
        kills(alice, carol, 2);
        assertEquals("§cKill farming detected! No killstreak progress.", alice.messages.get(0));
        assertEquals(1, sidebar(alice));
        server.die(bob, alice);
        set("anti-farming.min-kill-interval", 0);
        server.die(carol, alice);
        set("anti-farming.min-kill-interval", 10000);
        set("anti-farming.enabled", false);
        server.die(carol, alice);
        assertEquals(4, sidebar(alice));
    }

    @Test
    void rewardsMatchExactStreaks() {
        kills(alice, bob, 3);
        assertTrue(server.output.contains("Alice gets effect SPEED for 600 ticks at amplifier 1"));
        assertTrue(alice.messages.contains("§aKillstreak of 3! You got Speed II and two golden apples."));
        server.die(bob, alice);
        assertEquals("[2 GOLDEN_APPLE]", items(alice));
        server.die(bob, alice);
        // The expected sword's Sharpness 6 goes past the max level of 5 that the Enchantment class
        // lists.
        assertEquals("[2 GOLDEN_APPLE, 1 DIAMOND_SWORD {SHARPNESS=6, UNBREAKING=3}]", items(alice));
        assertEquals(100, alice.getTotalExperience());
        assertTrue(bob.messages.contains("Alice is on fire!"));
        server.die(alice, null);
        set("rewards.1", Map.of("effects", List.of("SPEED:x"), "items", List.of("NOTHING", "ARROW:3")));
        server.die(bob, alice);
        assertTrue(server.output.contains("[WARNING] [KillstreakRewards] Invalid potion effect format: SPEED:x"));
        assertTrue(server.output.contains("[WARNING] [KillstreakRewards] Invalid item format: NOTHING"));
        assertTrue(items(alice).endsWith(", 3 ARROW]"));
    }

    @Test
    void cooldownWithholdsOnlyItsRewardUntilItsTicksPass() {
        kills(alice, bob, 5);
        server.die(alice, null);
        kills(alice, bob, 5);
        // The second 5-streak comes before the cooldown ends, so only the 5 reward is held back:
        // the streak still reaches 5, Speed from 3 is there and experience stays at 100.
        assertTrue(alice.messages.contains("§cThis reward is on cooldown!"));
        assertEquals(5, sidebar(alice));
        assertTrue(alice.hasPotionEffect(PotionEffectType.SPEED));
        assertEquals(100, alice.getTotalExperience());
        // Scheduled tasks run only when tick is called, so time passes here only through these
        // 1200 calls.
        for (int i = 0; i < 1200; i++) server.tick();
        server.die(alice, null);
        kills(alice, bob, 5);
        assertEquals(200, alice.getTotalExperience());
    }

    @Test
    void quitDropsCooldowns() {
        kills(alice, bob, 5);
        server.quit(alice);
        // The rejoined Alice is a new Player starting at 0 experience, so 100 means the 5 reward
        // was given again despite the earlier cooldown.
        alice = join("Alice", 0);
        server.die(alice, null);
        kills(alice, bob, 5);
        assertEquals(100, alice.getTotalExperience());
    }

    @Test
    void milestoneReachesOnlyItsBroadcastType() {
        // Carol is in the same world 60 blocks from Alice, and Dave is in another world; NEARBY
        // reaches Bob at 50 but not Carol at 60.
        join("Carol", 60);
        server.join("Dave", new Location(new World("nether"), 0, 0, 0));
        Map<String, String> reached = Map.of("ALL", "Alice Bob Carol Dave", "WORLD", "Alice Bob Carol",
                "NEARBY", "Alice Bob", "PLAYER", "Alice", "NONE", "");
        reached.forEach((type, names) -> {
            set("broadcast-type", type);
            // Map.of gives no fixed order, so each round first resets Alice's streak and clears
            // every player's messages.
            server.die(alice, null);
            server.players.values().forEach(player -> player.messages.clear());
            kills(alice, bob, 3);
            assertEquals(names, server.players.values().stream().filter(player -> player.messages.contains("§eAlice is on a 3 killstreak!"))
                    .map(Player::getName).collect(Collectors.joining(" ")), type);
        });
    }

    @Test
    void deathResetsStreakAndAppliesPenaltyOnlyToALostStreak() {
        set("death-penalty.enabled", true);
        server.die(alice, null);
        assertFalse(alice.hasPotionEffect(PotionEffectType.WEAKNESS));
        assertEquals(List.of(), alice.messages);
        kills(alice, bob, 3);
        alice.setTotalExperience(30);
        // The stub clears effects between the death and respawn events, so the asserted Weakness
        // was added on respawn, and the logged loss of Speed shows the plug-in removed Speed
        // itself.
        server.die(alice, bob);
        assertEquals("§cYour killstreak of 3 has ended!", alice.messages.get(alice.messages.size() - 1));
        assertTrue(server.output.contains("Alice loses effect SPEED"));
        assertTrue(alice.hasPotionEffect(PotionEffectType.WEAKNESS));
        assertEquals(0, alice.getTotalExperience());
        assertEquals(0, sidebar(alice));
    }

    @Test
    void leaderboardKeepsOneEntryPerNameAndItsLimits() {
        assertEquals(List.of(TITLE, "§7No killstreaks recorded yet!"), run(bob, "killstreak top"));
        set("leaderboard.max-entries", 2);
        set("leaderboard.display-count", 1);
        Player carol = join("Carol", 100);
        Player dave = join("Dave", 150);
        // With at most 2 entries kept, Carol's 1 is dropped behind Dave's 3 and Alice's 2, so even
        // a display count of 5 later shows two names.
        kills(dave, bob, 3);
        kills(alice, bob, 2);
        kills(carol, bob, 1);
        assertEquals(List.of(TITLE, "§e1. Dave: §63"), run(bob, "killstreak leaderboard"));
        set("leaderboard.display-count", 5);
        assertEquals(List.of(TITLE, "§e1. Dave: §63", "§e2. Alice: §62"), run(bob, "killstreak top"));
    }

    @Test
    void reloadRereadsConfigForAdminsOnly() throws Exception {
        // The file is changed on disk, so the new text shows only after an op's reload.
        Files.writeString(config(), Files.readString(config()).replace("Your current killstreak", "Streak"));
        assertEquals(List.of(REFUSED), run(alice, "killstreak reload"));
        alice.op = true;
        assertEquals(List.of("§aKillstreakRewards configuration reloaded!"), run(alice, "killstreak reload"));
        assertEquals(List.of("§6Streak: §e0"), run(alice, "killstreak"));
    }

    @Test
    void resetForAdminsOnly() {
        kills(alice, bob, 3);
        assertEquals(List.of(REFUSED), run(bob, "killstreak reset Alice"));
        bob.op = true;
        assertEquals(List.of("§cPlayer not found!"), run(bob, "killstreak reset Nobody"));
        assertEquals(List.of("§aAlice's killstreak has been reset!"), run(bob, "killstreak reset Alice"));
        assertFalse(alice.hasPotionEffect(PotionEffectType.SPEED));
        assertEquals(0, sidebar(alice));
    }

    @Test
    void unknownWordGetsUsage() {
        assertEquals(List.of("§cUsage: /killstreak [top|reload|reset <player>]"), run(alice, "killstreak what"));
    }

    @Test
    void tabCompletionOffersAdminWordsAndNamesToAdminsOnly() {
        assertEquals(List.of("top"), server.tabComplete(alice, "killstreak "));
        // This empty list means the plug-in returned an empty list, since null would make the stub
        // Command offer every online name.
        assertEquals(List.of(), server.tabComplete(alice, "killstreak reset "));
        alice.op = true;
        assertEquals(List.of("top", "reload", "reset"), server.tabComplete(alice, "killstreak "));
        assertEquals(List.of("Alice", "Bob"), server.tabComplete(alice, "killstreak reset "));
    }

    @Test
    void disableSavesLeaderboardAndEnableReadsIt() throws Exception {
        kills(alice, bob, 2);
        server.stop();
        assertTrue(Files.readString(config()).contains("saved-leaderboard:\n- Alice:2"));
        assertEquals("[INFO] [KillstreakRewards] KillstreakRewards has been disabled!", server.output.get(server.output.size() - 1));
        // Loading a second Server on the same folder takes over the static Bukkit server, so the
        // dispatch runs there and replies to the old bob object.
        new Server().load(getClass().getClassLoader(), dir);
        Bukkit.dispatchCommand(bob, "killstreak top");
        assertTrue(bob.messages.contains("§e1. Alice: §62"));
    }
}
